/*
 * Declares the session-side operations: creating and deleting sessions, attaching conditions to
 * them as a Form or as text, activating and dropping roles, and checking a session's access to
 * objects, plus a getter and setter for the logger.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.condition.Form;

import java.util.Collection;
import java.util.Map;

/**
 * SupportFunction.java <br/>
 */
@SuppressWarnings("unchecked")
public interface SupportFunction {

    int createSession(String userId, String sessionId, Collection activeRoleSet);
    
    int makeConditionofSession(String userId, Form form);
    
    int makeConditionofSession(String userId, String condition);
    
    int deleteSession(String sessionId);
    
    int addActiveRole(String userId, String sessionId, String roleId);
    
    int dropActiveRole(String userId, String sessionId, String roleId);
    
    boolean checkAccess(Session session, ObjectModel object, String operation);

    /**
     * This form checks one object and returns a boolean; the overload below takes a Collection of
     * objects and returns a Collection. Both take the session id, the access time and a map of
     * check values.
     */
    boolean checkAcces(String sessionId, long accessedTime, Map checkValue, ObjectModel object, String operation);

    Collection checkAcces(String sessionId, long accessedTime, Map checkValue, Collection objects);
    
    LogWrapper getLogger();

    void setLogger(LogWrapper log);

}
