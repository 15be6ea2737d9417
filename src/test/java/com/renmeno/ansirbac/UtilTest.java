/*
 * Checks Util's ID, int-to-byte and SQL-literal helpers, and the identity-based equality and text
 * form of Role, DefaultUserInfo, DefaultGroupInfo and Permission.
 */
package com.renmeno.ansirbac;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.*;

public class UtilTest {

    @Test
    public void generatesIds() {
        // IDs have an "ID-" prefix and 30 characters in all, and null input gives null.
        String id = Util.generateUID("a".getBytes());
        assertTrue(id.startsWith("ID-"));
        assertEquals(30, id.length());
        assertNull(Util.generateUID(null));
    }

    /**
     * The expected EOFException must come only from the last call, which reads an int from two
     * bytes, after the round trip passes.
     */
    @Test(expected = java.io.EOFException.class)
    public void roundTripsInts() throws Exception {
        byte[] buf = new byte[4];
        // 0x80FF0102 has its sign bit set, so the round trip also covers negative ints.
        Util.toBytes(0x80FF0102, buf, 0);
        assertEquals(0x80FF0102, Util.toInt(buf, 0));
        Util.getInt(new java.io.ByteArrayInputStream(buf, 0, 2));
    }

    @Test
    public void writesLiterals() {
        // The apostrophe in "it's" is doubled inside the quoted, comma-separated list, an empty
        // list gives null, and toList keeps 2 of 3.
        assertEquals("('it''s','r1')", Util.roles2DataForm(Arrays.asList(new Object[] {"it's", new Role("r1")})));
        assertNull(Util.roles2DataForm(Collections.EMPTY_LIST));
        assertEquals(2, Util.toList(Collections.nCopies(3, "a"), 2).size());
    }

    @Test
    public void comparesByIdentity() {
        // Roles and groups compare by their first argument, and users by their third.
        assertEquals(new Role("r1", "A"), new Role("r1", "B"));
        assertFalse(new Role("r1").equals(new Role("r2")));
        assertEquals(new DefaultUserInfo("u1", "A", "x"), new DefaultUserInfo("u2", "B", "x"));
        assertEquals(new DefaultGroupInfo("g", "A"), new DefaultGroupInfo("g", "B", "c"));
        // The true argument marks a denial, shown as "!read", which keeps it unequal to the
        // allowed twins, so the set holds 2.
        Permission denied = new Permission(new PathObject("/d"), "read", true);
        assertEquals(2, new HashSet(Arrays.asList(new Permission[] {new Permission(new PathObject("/d"), "read"),
                new Permission(new PathObject("/d"), "read"), denied})).size());
        assertEquals("/d|" + PathObject.class.getName() + "|!read|false", denied.toString());
    }
}
