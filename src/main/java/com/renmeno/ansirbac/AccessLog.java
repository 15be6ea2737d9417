/*
 * Holds one access-check record: the constructor sets the user, object, operation and grant, and
 * the getters read them back. RbacServerImpl.checkAcces builds one for every check, and
 * StorageSupporter writes these fields to the access table and rebuilds records from it.
 */
package com.renmeno.ansirbac;

/**
 * One access check. grant is RbacConstants.POSITIVE when granted and NEGATIVE when denied.
 */
public class AccessLog {

    protected String userId;

    protected String objectId;

    protected String operation;

    protected int grant;

    /**
     * userId is null when checkAcces found no session with the given id; such a check is still
     * recorded, with grant left at NEGATIVE.
     */
    public AccessLog(String userId, String objectId, String operation, int grant) {
        this.userId = userId;
        this.objectId = objectId;
        this.operation = operation;
        this.grant = grant;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public String getOperation() {
        return this.operation;
    }

    public int getGrant() {
        return this.grant;
    }
}
