/*
 * Pairs a session id with the id of the user who owns it; StorageSupporter.defaultUserSessions
 * builds these, and RbacServerImpl scans them to find a session's user.
 */
package com.renmeno.ansirbac;

/**
 * A session id and the id of the user who opened it.
 */
public class Session {

    protected String sessionId;

    protected String userId;

    public Session(String sessionId, String userId) {
        this.sessionId = sessionId;
        this.userId = userId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getUserId() {
        return this.userId;
    }
}
