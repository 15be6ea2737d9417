/*
 * Builds an RBAC setup in an in-memory H2 database, checks read access on three paths for one
 * session, and then prints the logged checks. Ann holds editor, editor inherits reader, reader is
 * granted read on /docs, and editor has a negative grant for read on /docs/secret.
 */
package com.renmeno.ansirbac;

import java.sql.DriverManager;
import java.util.Collections;
import java.util.Iterator;

/**
 * Starts the library as a caller would, then prints access checks and the access log.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // An unnamed jdbc:h2:mem: URL opens a private in-memory database that lasts only as long
        // as this connection.
        RbacServerImpl rbac = new RbacServerImpl(new StorageSupporter(DriverManager.getConnection("jdbc:h2:mem:")));
        rbac.addUser(new DefaultUserInfo("ann", "Ann", "uid-ann"));
        rbac.addRole(new Role("editor"));
        rbac.addRole(new Role("reader"));
        rbac.assignUser("ann", "editor");
        rbac.addInheritance("editor", "reader");
        rbac.registOperation("read");
        rbac.registObject(new PathObject("/docs"));
        rbac.registObject(new PathObject("/docs/secret"));
        rbac.grantPermission("/docs", "read", "reader");
        rbac.grantPermission("/docs/secret", "read", "editor", RbacConstants.NEGATIVE);
        // The session activates only editor, so reader's grant on /docs reaches it only through
        // the inheritance added above.
        rbac.createSession("ann", "s1", Collections.singletonList("editor"));
        String[] paths = {"/docs", "/docs/a", "/docs/secret"};
        for (int i = 0; i < paths.length; i++) {
            // /docs/a was never registered, and it is checked only as a path that /docs implies
            // under PathObject.implies.
            System.out.println("ann read " + paths[i] + ": " + rbac.checkAccess(new Session("s1", "ann"), new PathObject(paths[i]), "read"));
        }
        // The range runs from 0 to Long.MAX_VALUE so that no check is left out by its time, and
        // the null filters match the test's unfiltered calls.
        Iterator itr = rbac.getAccessLogs(0, Long.MAX_VALUE, null, null, null, -1, 0, 9).iterator();
        while (itr.hasNext()) {
            // The collection is raw, so each element needs this cast.
            AccessLog log = (AccessLog) itr.next();
            System.out.println("log: " + log.getUserId() + " " + log.getObjectId() + " " + log.getGrant());
        }
    }
}
