/*
 * Drives RbacServerImpl against a fresh in-memory H2 store in every test, checking return codes
 * and stored state for users, roles, objects, permissions, inheritance, SSD and DSD sets, sessions
 * and logs. Each test starts from open(): users u1 to u3, roles r1 to r3, the read operation,
 * objects /d and /d/a, and u1 assigned to r1. The helpers ok and no assert SUCCESS or -1, the
 * refusal code.
 */
package com.renmeno.ansirbac;

import org.junit.Before;
import org.junit.Test;

import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import static org.junit.Assert.*;

public class RbacServerImplTest {

    StorageSupporter storage;

    RbacServerImpl rbac;

    @Before
    public void open() throws Exception {
        // A new unnamed in-memory connection per test gives each test an empty database, so no
        // state carries over between tests.
        storage = new StorageSupporter(DriverManager.getConnection("jdbc:h2:mem:"));
        rbac = new RbacServerImpl(storage);
        for (int i = 1; i <= 3; i++) {
            rbac.addUser(new DefaultUserInfo("u" + i, "user" + i, "uid" + i));
            rbac.addRole(new Role("r" + i));
        }
        rbac.registOperation("read");
        rbac.registObject(new PathObject("/d"));
        rbac.registObject(new PathObject("/d/a"));
        rbac.assignUser("u1", "r1");
    }

    /**
     * assertEquals against this list passes only when the returned collection is also a List with
     * the same elements in the same order.
     */
    static Collection roles(Object... ids) {
        return Arrays.asList(ids);
    }

    static void ok(int result) {
        assertEquals(RbacConstants.SUCCESS, result);
    }

    static void no(int result) {
        assertEquals(-1, result);
    }

    @Test
    public void keepsUsersAndLogsCommands() {
        // Adding an existing user ID is refused, and "er2" matches only user2 among user1, user2
        // and user3.
        no(rbac.addUser(new DefaultUserInfo("u1", "x", "y")));
        assertEquals(1, rbac.searchUser("name", "er2").size());
        ok(rbac.deleteUser("u3"));
        assertNull(rbac.getUserInfoByUID("uid3"));
        // With open()'s ten calls as logs 1 to 10, log 11 is the duplicate addUser above, hence
        // result -1.
        assertEquals("addUser", storage.getLog("1").getCommand());
        assertEquals(-1, storage.getLog("11").getResult());
    }

    @Test
    public void assignsRoles() {
        // r9 does not exist, so u1 keeps only r1, and deleting r1 removes u1's only mapping.
        no(rbac.assignUser("u1", "r9"));
        assertEquals(roles("r1"), rbac.assignedRoles("u1"));
        ok(rbac.deleteRole("r1"));
        assertTrue(rbac.getMappedUsers().isEmpty());
    }

    @Test
    public void grantsAndRevokes() {
        ok(rbac.grantPermission("/d", "read", "r1"));
        // write is unregistered at first, so the grant fails. After alterOperation turns the /d
        // grant into a negative write, revoking read finds nothing, the operation-blind revoke
        // succeeds, and nothing is left for revokePermissionByObject.
        no(rbac.grantPermission("/d", "write", "r1"));
        rbac.registOperation("write");
        ok(rbac.alterOperation("/d", "read", "write", RbacConstants.NEGATIVE));
        no(rbac.revokePermission("/d", "read", "r1"));
        ok(rbac.revokePermissionignoreOperation("r1", "/d"));
        no(rbac.revokePermissionByObject("/d"));
    }

    @Test
    public void keepsObjectsAndOperations() {
        rbac.grantPermission("/d/a", "read", "r1");
        ok(rbac.alterObject("/d/a", new PathObject("/d/b")));
        // Passing true also removes /d/b, which /d implies, and with both objects gone
        // clearAllObject returns -1.
        ok(rbac.deleteObject("/d", true));
        assertFalse(rbac.isExistingObject("/d/b"));
        ok(rbac.deleteOperation("read"));
        no(rbac.clearAllObject());
    }

    @Test
    public void inheritsRoles() {
        ok(rbac.addInheritance("r1", "r2"));
        // r1 already inherits r2, so the reverse link would form a cycle and is refused.
        no(rbac.addInheritance("r2", "r1"));
        ok(rbac.addDescendant("r2", new Role("r4")));
        ok(rbac.addAscendant(new Role("r0"), "r1"));
        // u1 reaches r2 and r4 down the chain r1, r2, r4, but not r0, which sits above r1.
        assertEquals(roles("r1", "r2", "r4"), rbac.authorizedRoles("u1"));
        assertEquals(roles("u1"), rbac.authorizedUsers("r4"));
        // The roots are the roles with no ascendant: r0 above r1, and r3, which has no links.
        assertEquals(roles("r0", "r3"), rbac.getRoot());
        ok(rbac.deleteInheritance("r1", "r2"));
        assertEquals(roles("r1"), rbac.authorizedRoles("u1"));
    }

    @Test
    public void refusesBrokenSsdSets() {
        // With u1 holding r1 and r3, the set {r1, r2} refuses r2 both directly and through r3
        // inheriting it, and refuses adding r3, which u1 already holds alongside r1.
        rbac.assignUser("u1", "r3");
        ok(rbac.createSsdSet("s", roles("r1", "r2")));
        String id = (String) rbac.ssdRoleSets().iterator().next();
        no(rbac.assignUser("u1", "r2"));
        no(rbac.addInheritance("r3", "r2"));
        no(rbac.addSsdRoleMember(id, "r3"));
    }

    @Test
    public void keepsSessionsWithDsdSets() {
        rbac.assignUser("u1", "r2");
        // u1 may hold both r1 and r2, but the DSD set forbids activating both in one session.
        ok(rbac.createDsdSet("d", roles("r1", "r2")));
        no(rbac.createSession("u1", "s1", roles("r1", "r2")));
        ok(rbac.createSession("u1", "s1", roles("r1")));
        no(rbac.addActiveRole("u1", "s1", "r2"));
        ok(rbac.deleteDsdRoleMember((String) rbac.dsdRoleSets().iterator().next(), "r2"));
        // With r2 out of the DSD set it can be activated, while r3 fails because u1 was never
        // assigned it.
        no(rbac.addActiveRole("u1", "s1", "r3"));
        ok(rbac.addActiveRole("u1", "s1", "r2"));
        ok(rbac.deassignUser("u1", "r2"));
        // After deassignUser, r2 is no longer active in s1, so dropping it is refused, and
        // deleting the session leaves no subjects.
        no(rbac.dropActiveRole("u1", "s1", "r2"));
        ok(rbac.deleteSession("s1"));
        assertTrue(rbac.getSubjects().isEmpty());
    }

    @Test
    public void checksAccessAndLogsIt() {
        rbac.addInheritance("r1", "r2");
        rbac.grantPermission("/d", "read", "r2");
        rbac.createSession("u1", "s1", roles("r1"));
        // Read on /d/a comes through r1 inheriting r2, r2's grant on /d, and /d implying /d/a.
        assertTrue(rbac.checkAccess(new Session("s1", "u1"), new PathObject("/d/a"), "read"));
        rbac.grantPermission("/d/a", "read", "r1", RbacConstants.NEGATIVE);
        Permission a = new Permission(new PathObject("/d/a"), "read");
        Permission d = new Permission(new PathObject("/d"), "read");
        // The batch form marks each Permission in place: r1's negative grant denies a, while d
        // stays allowed through r2. The value 5 is the logged time that the 5-to-7 ranges below
        // match.
        rbac.checkAcces("s1", 5, null, roles(a, d));
        assertFalse(a.isAccessable());
        assertTrue(d.isAccessable());
        rbac.makeConditionofSession("u1", "place=office");
        // Once the condition is set, a null value map fails the check and a map holding
        // place=office passes it.
        assertFalse(rbac.checkAcces("s1", 6, null, d.getObject(), "read"));
        assertTrue(rbac.checkAcces("s1", 7, Collections.singletonMap("place", "office"), d.getObject(), "read"));
        // The negative entries for u1 and read are a at time 5 and the refused check at time 6,
        // which makes 2.
        assertEquals(2, rbac.getAccessLogsSize(5, 7, "u1", null, "read", RbacConstants.NEGATIVE));
        // Among the /d entries at times 5, 6 and 7, the only negative one is the refused check at
        // 6, and that is the entry this one-entry page returns.
        LimitedCollection page = rbac.getAccessLogs(5, 7, null, "/d", null, -1, 1, 1);
        assertEquals(1, page.size());
        assertEquals(RbacConstants.NEGATIVE, ((AccessLog) page.get(0)).getGrant());
    }
}
