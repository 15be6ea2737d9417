/*
 * Declares the storage operations behind the admin, review and support interfaces. Most changes
 * return an int status, and queries return a raw Collection, a LimitedCollection for paged
 * results, or a single String, UserInfo or ObjectModel. Several methods share names with
 * AdminCommand or SupportFunction but take their arguments in another order. The hierarchy methods
 * also take the SSD and DSD set collections, which the caller has to gather before calling them.
 */
package com.renmeno.ansirbac;

import java.sql.Timestamp;
import java.util.Collection;

/**
 * RepositoryProvider.java  <br/>
 * RBAC AdminFunction, SupportFunction 들이 필요한 이벤트에 대응하는 저장소 관련 기능 집합 <br/>
 * RBAC Model 정보 정의를 위한 각 Admin 기능 구현에 필요한 데이터 처리를 위한 메소드요구
 * 실제 StorageSupporter가 구현되어 RbacServerImpl이 사용되면, 여기에 정의된 메소드를 사용함으로 써 DBMS에 정보 저장할수 있음<br/>
 * 
 */
public interface RepositoryProvider {

    // for initialize RBAC Model
    int checkUniqueness(String sqlWithSelect, String predicate);
    
    int addRole(Role r);
    
    int alterRole(String roleId, String newName);
    int addUser(UserInfo ui);
    
    String findRoleID(String roleName);

    /**
     * Role id comes first here, the reverse of AdminCommand.assignUser; deassignUser below keeps
     * the same role-first order.
     */
    int assignUser(String roleId, String userId);
    
    
    /**
     * Takes user then role, the opposite order of assignUser just above.
     */
    Collection considerHierarchyToAssign(String userId, String roleId);

    int deassignUser(String roleId, String userId);
    
    /**
     * Takes role then user, like assignUser.
     */
    Collection rolesInSession(String roleId, String userId);
    
    Collection findSessionHasThisRole(String inActiveRoleId);

    int deleteRole(String roleId);
    
    int clearInforelateToRole(String roleId);
    
    int deleteUser(String userId);
    
    int clearInforelateToUser(String userId);

    boolean isExistingObject(String obj);

    /**
     * Arguments are role, object, operation, sign, whereas AdminCommand.grantPermission puts the
     * role third.
     */
    int grantPermission(String roleId, String obj, String operation, int sign);
    
    int revokePermission(String roleId, String obj, String operation);
    
    /**
     * The one-argument form takes only an object, as AdminCommand.revokePermissionByObject does;
     * the two-argument form below takes the role first, as revokePermissionignoreOperation does.
     */
    int revokePermission(String obj);
    
    int revokePermission(String roleId, String object);
    
    /**
     * Unlike AdminCommand.alterOperation, this takes the role, object, old operation and sign but
     * no new operation name.
     */
    int alterOperation(String role, String object, String oldOperation, int sign);
    
    /**
     * Takes role, session, user, the reverse of the user, session, role order in
     * SupportFunction.addActiveRole; dropActiveRole shares this order.
     */
    int addActiveRole(String roleId, String sessionID, String userId);
    
    int registOperation(String opstr);

    int deleteOperation(String opstr);
    
    Collection getOperations();
    
    int registObject(ObjectModel om);
    
    Collection getRootObjects(String predicate);
    
    Collection getChildrenObject(String parentId);
    
    Collection getParentObject(String childId);
    
    int alterObject(String objectId, ObjectModel om);
    
    int deleteObject(String objectId);
    
    int deleteObjects();
    
    int clearInforelateToObject(String objectId);
    
    int clearInforelateToObject();
    
    String findObjID(String oid);
    
    ObjectModel getObject(String objectId);
    
    /**
     * This is the only query here keyed by a Session value rather than by a string.
     */
    Collection getObjects(Session session);
    
    Collection getRoleswithObject(String obj);
    
    // for CoreRBAC
    int createSession(String userId, String sessionID, Collection activeRoles);
    
    int deleteSession(String sessionId);
    
    String findMaster(String negObj);
    
    int dropActiveRole(String roleId, String sessionID, String userId);
    
    Collection searchUser(String section, String value);

    //AdminReview
    Collection assignedRoles(String userId);
    
    Collection assignedUsers(String roleId);
    
    Collection authorizedRoles(String userId);
    
    Collection authorizedUsers(String roleId);
    
    Collection roleOperationsOnObject(String roleId, String object);
    
    Collection rolePermissions(String roleId);
    
    Collection sessionPermissions(String sessionId);
    
    Collection userSessions(String userId);
    
    Collection defaultUserSessions(String userId);
    
    Collection sessionRoles(String sessionID);
    
    Collection userOperationsOnObject(String sessionID, String object);
    
    Collection userPermissions(String userId);
    
    int countusingObject(String objId);
    
    Collection findUserAssignThisRole(String roleId);
    
    //Hierarchical RBAC GeneralRoleHierarchies 
    Collection findAscendents(String roleId);
    
    Collection findDescendents(String roleId);
    
    boolean isMakingCycle(String ascendant, String descendant);
    
    Collection getParent(String roleID);
    
    Collection getChildren(String roleID);
    
    Collection getRoots();
    
    /**
     * Unlike AdminCommand.addInheritance, this also takes the SSD and DSD set collections;
     * addAscendant takes only SSD sets and addDescendant only DSD sets.
     */
    int addInheritance(String ascendant, String descendant, Collection ssdSets, Collection dsdSets);
    
    int addAscendant(Role rl, String descendant, Collection ssdSets);
    
    int addDescendant(String ascendant, Role rl, Collection dsdSets);
    
    Collection checkSessionToDeleteInheritance(String ascendant, String descendant);
    
    int deleteInheritance(String ascendant, String descendant);
    
    int clearPAInformation(String roleID);
    
    int clearRoleHierarchy(String roleID);
    
    // Support
    Collection findAvailableRoleOfUser(String userID);
    
    /**
     * Takes an offset and a limit and returns a LimitedCollection, the same paged type
     * getAccessLogs returns.
     */
    LimitedCollection getAllObjects(int offset, int limit);
    
    Collection containsInheritance(Collection users);
    
    int makeCondition(String roleId, String sessionId);
    
    // for SSD
    Collection checkSSDViolating();
    
    /**
     * This overload takes one SSD set and one target user instead of no arguments.
     */
    Collection checkSSDViolating(String ssdSet, String targetuser);

    Collection checkSSDViolatingByRoleInheritance(String descendant, String ascendant);
    
    Collection findSSDSetHavingThisRole(String roleID);
    
    Collection getUserViolatingThisSSDSet(Collection roleSet);
    
    int createSSDSet(String newSSDSetName, Collection roleIdSet);
    
    int alterSSDSet(String ssdSetID, String newSSDSetName);
    
    String findSSDID(String ssdname);
    
    Collection getRoleMembersOfSSDSet(String predicate);
    
    int addSSDRoleMember(String id, String roleId);
    
    Collection getSSDSets();

    int deleteSSDSet(String ssdSetID);

    int deleteSSDRoleMember(String ssdSetID, String memberID);

    // for DSD
    Collection checkDSDViolating(Collection roles);
    
    Collection checkDSDViolating();
    
    Collection findSessionViolatingThisDSDSet(Collection roles);
    
    Collection findDSDSetHavingThisRole(String role);
    
    int createDSDSet(String newDSDSetName, Collection roleIdSet);
    
    int alterDSDSet(String dsdID, String newName);
    
    String findDSDID(String dsdname);
    
    Collection getRoleMembersOfDSDSet(String predicate);

    int addDSDRoleMember(String dsdID, String roleId);

    Collection getDSDSets();

    int deleteDSDSet(String dsdID);

    int deleteDSDRoleMember(String dsdID, String memberID);

    //for GroupFunction
    
    Collection getUsers();
    
    Collection getMappedUsers();

    UserInfo getUserInfoByName(String userName);

    /**
     * The three lookups return one UserInfo by name, UID or id; DefaultUserInfo treats the UID,
     * not the id, as identity.
     */
    UserInfo getUserInfoByUID(String userUID);

    UserInfo getUserInfoByID(String userID);

    //for LogFunction
    LogSupporter.LogForm getLog(String loggerLogicalIdx);
    
    /**
     * Takes the model as an int, the same type as the model codes in RbacConstants.
     */
    int saveLog(String command, int result, int model, Timestamp timestamp, String detail);
    
    /**
     * Takes the same arguments as AdminCommand.saveAccessLog and likewise returns nothing.
     */
    void saveAccessLog(String accessId, long accessTimestamp, AccessLog access);

    /**
     * Takes a time range, user, object, operation and grant value, then offset and limit;
     * getAccessLogsSize takes the same filters without the two paging values.
     */
    LimitedCollection getAccessLogs(long start, long until, String userId, String object,
                                    String operation, int grant, int offset, int limit);

    int getAccessLogsSize(long start, long until, String userId, String object,
                          String operation, int grant);
    
}
