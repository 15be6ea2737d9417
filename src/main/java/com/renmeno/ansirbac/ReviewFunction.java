/*
 * Declares the query side of the RBAC model: user and role assignments, the role hierarchy, SSD
 * and DSD sets with their roles and cardinalities, elements that violate those sets, users, and
 * paged access logs, plus a getter and setter for the logger.
 */
package com.renmeno.ansirbac;

import java.util.Collection;

/**
 * ReviewFunction <br/>
 */
@SuppressWarnings("unchecked")
public interface ReviewFunction {

    Collection assignedUsers(String roleId);

    Collection assignedRoles(String userId);

    Collection authorizedUsers(String roleId);

    Collection authorizedRoles(String userId);

    Collection getChildren(String roleId);

    Collection getParent(String roleId);

    Collection getRoot();

    Collection ssdRoleSets();

    Collection ssdRoleSetRoles(String ssdSet);

    int ssdRoleSetCardinality(String ssdSet);

    Collection dsdRoleSets();

    Collection dsdRoleSetRoles(String dsdSet);

    int dsdRoleSetCardinality(String dsdSet);

    Collection getSubjects();

    Collection getElementofSSDViolating();

    Collection getElementofDSDViolating();

    Collection getUsers();

    Collection getMappedUsers();

    UserInfo getUserInfoByName(String userName);

    UserInfo getUserInfoByUID(String userUID);

    UserInfo getUserInfoByID(String userID);

    LogWrapper getLogger();

    void setLogger(LogWrapper logger);

    /**
     * Takes a key and a value, like the section and value of RepositoryProvider.searchUser.
     */
    Collection searchUser(String key, String value);

    /**
     * Same filters as RepositoryProvider.getAccessLogs.
     */
    LimitedCollection getAccessLogs(long start, long until, String userId,
                                    String object, String operation, int grant, int offset, int limit);

    /**
     * Takes the same filters as getAccessLogs without offset and limit.
     */
    int getAccessLogsSize(long start, long until, String userId,
                          String object, String operation, int grant); 
}
