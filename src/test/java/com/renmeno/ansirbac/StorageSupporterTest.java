package com.renmeno.ansirbac;

import org.junit.Before;
import org.junit.Test;

import java.sql.DriverManager;
import java.sql.Timestamp;

import static org.junit.Assert.*;

public class StorageSupporterTest {

    StorageSupporter storage;

    @Before
    public void open() throws Exception {
        storage = new StorageSupporter(DriverManager.getConnection("jdbc:h2:mem:"));
    }

    @Test
    public void keepsObjectsWithGrants() {
        storage.addRole(new Role("r1"));
        storage.registOperation("read");
        storage.registObject(new PathObject("/docs"));
        assertEquals(1, storage.grantPermission("r1", "/docs", "read", RbacConstants.NEGATIVE));
        Permission p = (Permission) storage.rolePermissions("r1").iterator().next();
        assertEquals("/docs", p.getObject().getData());
        assertTrue(p.isNegative());
    }

    @Test
    public void filtersAndPagesAccessLogs() {
        for (int i = 0; i < 3; i++) {
            storage.saveAccessLog("a" + i, 10 + i, new AccessLog("u" + i % 2, "/d", "read", i % 2));
        }
        assertEquals(3, storage.getAccessLogsSize(10, 12, null, null, null, -1));
        assertEquals(2, storage.getAccessLogsSize(0, 99, "u0", "/d", "read", RbacConstants.NEGATIVE));
        assertEquals(1, storage.getAccessLogsSize(11, 12, "u0", null, null, -1));
        LimitedCollection page = storage.getAccessLogs(0, 99, null, null, null, -1, 1, 5);
        assertEquals(2, page.size());
        assertEquals("u1", ((AccessLog) page.get(0)).getUserId());
    }

    @Test
    public void readsCommandLogByIndex() {
        storage.saveLog("addUser", 0, RbacConstants.Core, new Timestamp(5), "u1");
        assertEquals(2, storage.saveLog("addRole", -1, RbacConstants.Core, new Timestamp(6), "r1"));
        LogSupporter.LogForm form = storage.getLog("2");
        assertEquals("addRole", form.getCommand());
        assertEquals(-1, form.getResult());
        assertEquals(6, form.getTime().getTime());
    }
}
