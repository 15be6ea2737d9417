/*
 * Declares the administrative commands of the RBAC model: creating and removing users, roles,
 * objects and operations, granting and revoking permissions, maintaining role inheritance and SSD
 * and DSD role sets, and recording access logs. Most commands return an int status, and
 * RbacConstants defines SUCCESS as 0. Existing roles, sets and objects are named by id strings,
 * while new roles and objects are passed as Role and ObjectModel values.
 */
package com.renmeno.ansirbac;

import java.util.Collection;

public interface AdminCommand {

    int addUser(UserInfo userInfo);
    
    int deleteUser(String userId);
    
    int addRole(Role role);

    int deleteRole(String roleId);

    int alterRole(String roleId, String newName);

    /**
     * Takes the user id before the role id, the reverse of RepositoryProvider.assignUser and
     * deassignUser.
     */
    int assignUser(String userId, String roleId);

    int deassignUser(String userId, String roleId);

    /**
     * The sign uses the same 1 and 0 values documented on alterOperation below, which
     * RbacConstants names POSITIVE and NEGATIVE; the three-argument form takes no sign.
     */
    int grantPermission(String object, String operation, String roleId, int
            sign);

    int grantPermission(String object, String operation, String roleId);

    int revokePermission(String object, String operation, String roleId);

    int revokePermissionByObject(String object);

    /**
     * Takes the role id before the object, unlike revokePermission, which takes the object first.
     */
    int revokePermissionignoreOperation(String roleId, String object);

    /**
     * @param sign 1: positive, 0: negative
     */
    int alterOperation(String object, String oldOperation, String
            newOperation, int sign);

    int registObject(ObjectModel object);
    
    int registOperation(String operation);
    
    int deleteOperation(String operation);

    int alterObject(String oldObject, ObjectModel newObject);

    int deleteObject(String object);

    int deleteObject(String object, boolean all);
    
    boolean isExistingObject(String obj);
    
    int clearAllObject();

    // for Hierarchical
    int addInheritance(String ascendant, String descendant);

    int deleteInheritance(String ascendant, String descendant);

    /**
     * The new ascendant is passed as a whole Role while the existing descendant is named by id;
     * addDescendant reverses this.
     */
    int addAscendant(Role ascendant, String descendant);

    int addDescendant(String ascendant, Role descendant);

    // Static Separation of Duties
    int createSsdSet(String name, Collection roleIdSet);

    int alterSSDSet(String ssdSetId, String newName);
    
    int deleteSsdSet(String ssdSetId);
    
    int addSsdRoleMember(String ssdSetId, String memberRoleId);

    int deleteSsdRoleMember(String ssdSetId, String memberRoleId);

    // Dynamic Separation of Duties
    int createDsdSet(String name, Collection roleIdSet);

    int alterDSDSet(String dsdSetId, String newName);
    
    int addDsdRoleMember(String dsdSetId, String memberRoleId);

    int deleteDsdRoleMember(String dsdSetId, String memberRoleId);

    int deleteDsdSet(String dsdSetId);

    //LogFunctions
    LogWrapper getLogger();

    void setLogger(LogWrapper log);

    void saveAccessLog(String accessID, long accessedTime, AccessLog al);
}
