/*
 * Implements the administrative, review and support RBAC functions by delegating to a
 * RepositoryProvider and wrapping each administrative change in a log entry. Each mutator takes
 * the storage's changed-row count, maps it through result to SUCCESS or -1, and logs it through
 * LogWrapper with a model code (Core, Hierarchy, SSDCore or DSDCore). SSD and DSD sets are checked
 * against existing users and sessions before they are created or grown, and an assignment is
 * undone if it creates an SSD violation. Changes that can shrink a user's authorization call
 * dropUnauthorized afterwards. Session conditions live only in the in-memory conditions map and
 * are applied in checkAcces.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.condition.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static com.renmeno.ansirbac.RbacConstants.*;

/**
 * RbacServerImpl.java <br/>
 * The RBAC functions over a RepositoryProvider. Mutators return SUCCESS, or -1 when refused.
 */
public class RbacServerImpl implements AdminCommand, ReviewFunction, SupportFunction {

    protected RepositoryProvider storage;

    /**
     * Replaceable through setLogger; every mutator logs through whichever instance is current at
     * the time of the call.
     */
    protected LogWrapper logger;

    /**
     * Per-user Form conditions set by makeConditionofSession, keyed by user id and held only in
     * memory; a later call for the same user replaces the earlier form, and the form applies to
     * all of that user's sessions.
     */
    protected Map conditions = new HashMap();

    public RbacServerImpl(RepositoryProvider storage) {
        this.storage = storage;
        this.logger = new LogWrapper(storage);
    }

    /**
     * Maps a storage count to the public code: any positive count gives SUCCESS, while 0 (nothing
     * changed) and any negative value, including the -1 that refusals and storage errors use, give
     * -1.
     */
    protected static int result(int changed) {
        return changed > 0 ? SUCCESS : -1;
    }

    /**
     * Joins the detail strings with Util.ArrayToString, logs the mapped code, and returns that
     * same code so mutators can end with return log(...).
     */
    protected int log(String command, int model, int changed, String... detail) {
        return logger.log(command, result(changed), model, Util.ArrayToString(detail));
    }

    protected int core(String command, int changed, String... detail) {
        return log(command, Core, changed, detail);
    }

    /**
     * Drops from sessions the roles their users are no longer authorized for.
     */
    protected void dropUnauthorized() {
        // For every session of every user, recomputes that user's authorized roles after the
        // change that triggered this call.
        Iterator itr = getSubjects().iterator();
        while (itr.hasNext()) {
            Session s = (Session) itr.next();
            Collection authorized = storage.findAvailableRoleOfUser(s.getUserId());
            Iterator roles = storage.sessionRoles(s.getSessionId()).iterator();
            while (roles.hasNext()) {
                String role = (String) roles.next();
                // An active role outside the recomputed set is dropped. For example, after role R
                // is deassigned from a user whose session has R active, R leaves the session
                // unless findAvailableRoleOfUser still returns it through another assigned role.
                if (!authorized.contains(role)) {
                    storage.dropActiveRole(role, s.getSessionId(), s.getUserId());
                }
            }
        }
    }

    public int addUser(UserInfo userInfo) {
        return core("addUser", storage.addUser(userInfo), userInfo.getUserID());
    }

    public int deleteUser(String userId) {
        // Assignments, session roles and sessions of the user are cleared before the user row is
        // deleted; only the deleteUser count decides the logged result.
        storage.clearInforelateToUser(userId);
        return core("deleteUser", storage.deleteUser(userId), userId);
    }

    public int addRole(Role role) {
        return core("addRole", storage.addRole(role), role.getRoleId());
    }

    public int deleteRole(String roleId) {
        // Hierarchy links, permissions, assignments, active session roles and SSD/DSD memberships
        // are cleared first, and the role row is deleted after them. dropUnauthorized then removes
        // roles that sessions could hold only by inheriting through the deleted role.
        storage.clearInforelateToRole(roleId);
        int changed = storage.deleteRole(roleId);
        dropUnauthorized();
        return core("deleteRole", changed, roleId);
    }

    public int alterRole(String roleId, String newName) {
        return core("alterRole", storage.alterRole(roleId, newName), roleId);
    }

    public int assignUser(String userId, String roleId) {
        // The storage takes roleId first, in the reverse order of this method's parameters.
        int changed = storage.assignUser(roleId, userId);
        // Assignment is tentative: if checkSSDViolating then lists the user, the row is deleted
        // again and changed becomes the negated delete count, e.g. -1, so the logged result is -1.
        // A user already in violation therefore cannot receive any new role either.
        if (changed > 0 && storage.checkSSDViolating().contains(userId)) {
            changed = -storage.deassignUser(roleId, userId);
        }
        return core("assignUser", changed, userId, roleId);
    }

    public int deassignUser(String userId, String roleId) {
        int changed = storage.deassignUser(roleId, userId);
        // Sessions are pruned after the removal so their active roles stay within the user's
        // remaining authorized roles.
        dropUnauthorized();
        return core("deassignUser", changed, userId, roleId);
    }

    public int grantPermission(String object, String operation, String roleId, int sign) {
        return core("grantPermission", storage.grantPermission(roleId, object, operation, sign), roleId, object, operation);
    }

    public int grantPermission(String object, String operation, String roleId) {
        // Shorthand for a positive grant.
        return grantPermission(object, operation, roleId, POSITIVE);
    }

    public int revokePermission(String object, String operation, String roleId) {
        return core("revokePermission", storage.revokePermission(roleId, object, operation), roleId, object, operation);
    }

    public int revokePermissionByObject(String object) {
        return core("revokePermissionByObject", storage.revokePermission(object), object);
    }

    public int revokePermissionignoreOperation(String roleId, String object) {
        // Removes every operation the role has on the object in one delete.
        return core("revokePermissionignoreOperation", storage.revokePermission(roleId, object), roleId, object);
    }

    /**
     * Each grant of oldOperation on object becomes one of newOperation with sign.
     */
    public int alterOperation(String object, String oldOperation, String newOperation, int sign) {
        int changed = 0;
        // Roles are only examined when newOperation is registered; otherwise the loop runs over an
        // empty list, changed stays 0 and the result is -1.
        boolean known = storage.getOperations().contains(newOperation);
        Iterator itr = (known ? storage.getRoleswithObject(object) : Collections.EMPTY_LIST).iterator();
        while (itr.hasNext()) {
            String role = (String) itr.next();
            // A role is re-granted under newOperation only if a row for oldOperation was actually
            // removed, and changed sums the inserts. For example, two roles moved gives 2 and
            // SUCCESS.
            if (storage.revokePermission(role, object, oldOperation) > 0) {
                changed += storage.grantPermission(role, object, newOperation, sign);
            }
        }
        return core("alterOperation", changed, object, oldOperation, newOperation);
    }

    public int registObject(ObjectModel object) {
        return core("registObject", storage.registObject(object), object.getID());
    }

    public int registOperation(String operation) {
        return core("registOperation", storage.registOperation(operation), operation);
    }

    public int deleteOperation(String operation) {
        return core("deleteOperation", storage.deleteOperation(operation), operation);
    }

    public int alterObject(String oldObject, ObjectModel newObject) {
        return core("alterObject", storage.alterObject(oldObject, newObject), oldObject, newObject.getID());
    }

    public int deleteObject(String object) {
        return deleteObject(object, false);
    }

    public int deleteObject(String object, boolean all) {
        // With all set, the objects that getChildrenObject returns are deleted first, each with
        // all false, so only one level below is removed; every child deletion is logged on its
        // own.
        Iterator itr = (all ? storage.getChildrenObject(object) : Collections.EMPTY_LIST).iterator();
        while (itr.hasNext()) {
            deleteObject(((ObjectModel) itr.next()).getID(), false);
        }
        // Permissions on the object are revoked before the object row is deleted.
        storage.clearInforelateToObject(object);
        return core("deleteObject", storage.deleteObject(object), object);
    }

    public boolean isExistingObject(String obj) {
        return storage.isExistingObject(obj);
    }

    public int clearAllObject() {
        // All permission rows are removed first; the logged count is the number of object rows
        // deleted, so an empty object table logs -1.
        storage.clearInforelateToObject();
        return core("clearAllObject", storage.deleteObjects());
    }

    public int addInheritance(String ascendant, String descendant) {
        // A link that would close a cycle is refused with -1 before storage is touched. Otherwise
        // the users who would gain an SSD violation through the new link are passed as the SSD
        // collection, and storage refuses the insert when that collection is not empty; the DSD
        // collection passed is always empty.
        int changed = storage.isMakingCycle(ascendant, descendant) ? -1 : storage.addInheritance(ascendant, descendant,
                storage.checkSSDViolatingByRoleInheritance(descendant, ascendant), Collections.EMPTY_LIST);
        return log("addInheritance", Hierarchy, changed, ascendant, descendant);
    }

    public int deleteInheritance(String ascendant, String descendant) {
        int changed = storage.deleteInheritance(ascendant, descendant);
        // Removing a link can take away inherited roles, so sessions are pruned afterwards.
        dropUnauthorized();
        return log("deleteInheritance", Hierarchy, changed, ascendant, descendant);
    }

    public int addAscendant(Role ascendant, String descendant) {
        // Creates the role and the link together; empty constraint lists give storage nothing to
        // refuse on, and storage removes the new role again if the link cannot be added.
        int changed = storage.addAscendant(ascendant, descendant, Collections.EMPTY_LIST);
        return log("addAscendant", Hierarchy, changed, ascendant.getRoleId(), descendant);
    }

    public int addDescendant(String ascendant, Role descendant) {
        int changed = storage.addDescendant(ascendant, descendant, Collections.EMPTY_LIST);
        return log("addDescendant", Hierarchy, changed, ascendant, descendant.getRoleId());
    }

    public int createSsdSet(String name, Collection roleIdSet) {
        // The set is created only if no user is already authorized for two or more of its roles;
        // otherwise the result is -1 and nothing is stored.
        int changed = storage.getUserViolatingThisSSDSet(roleIdSet).isEmpty() ? storage.createSSDSet(name, roleIdSet) : -1;
        return log("createSsdSet", SSDCore, changed, name);
    }

    public int alterSSDSet(String ssdSetId, String newName) {
        return log("alterSSDSet", SSDCore, storage.alterSSDSet(ssdSetId, newName), ssdSetId);
    }

    public int deleteSsdSet(String ssdSetId) {
        return log("deleteSsdSet", SSDCore, storage.deleteSSDSet(ssdSetId), ssdSetId);
    }

    public int addSsdRoleMember(String ssdSetId, String memberRoleId) {
        // The check runs on the set as it would be after the addition. For example, with set
        // {A,B}, adding C is refused when some user is authorized for both A and C.
        Collection roles = storage.getRoleMembersOfSSDSet(ssdSetId);
        roles.add(memberRoleId);
        int changed = storage.getUserViolatingThisSSDSet(roles).isEmpty() ? storage.addSSDRoleMember(ssdSetId, memberRoleId) : -1;
        return log("addSsdRoleMember", SSDCore, changed, ssdSetId, memberRoleId);
    }

    public int deleteSsdRoleMember(String ssdSetId, String memberRoleId) {
        return log("deleteSsdRoleMember", SSDCore, storage.deleteSSDRoleMember(ssdSetId, memberRoleId), ssdSetId, memberRoleId);
    }

    public int createDsdSet(String name, Collection roleIdSet) {
        // Same rule as for SSD, but applied to active roles: refused if any session already has
        // two or more of these roles active.
        int changed = storage.findSessionViolatingThisDSDSet(roleIdSet).isEmpty() ? storage.createDSDSet(name, roleIdSet) : -1;
        return log("createDsdSet", DSDCore, changed, name);
    }

    public int alterDSDSet(String dsdSetId, String newName) {
        return log("alterDSDSet", DSDCore, storage.alterDSDSet(dsdSetId, newName), dsdSetId);
    }

    public int addDsdRoleMember(String dsdSetId, String memberRoleId) {
        Collection roles = storage.getRoleMembersOfDSDSet(dsdSetId);
        // Tests the members plus the new role, refusing if some session has two of them active.
        roles.add(memberRoleId);
        int changed = storage.findSessionViolatingThisDSDSet(roles).isEmpty() ? storage.addDSDRoleMember(dsdSetId, memberRoleId) : -1;
        return log("addDsdRoleMember", DSDCore, changed, dsdSetId, memberRoleId);
    }

    public int deleteDsdRoleMember(String dsdSetId, String memberRoleId) {
        return log("deleteDsdRoleMember", DSDCore, storage.deleteDSDRoleMember(dsdSetId, memberRoleId), dsdSetId, memberRoleId);
    }

    public int deleteDsdSet(String dsdSetId) {
        return log("deleteDsdSet", DSDCore, storage.deleteDSDSet(dsdSetId), dsdSetId);
    }

    public LogWrapper getLogger() {
        return this.logger;
    }

    public void setLogger(LogWrapper log) {
        this.logger = log;
    }

    public void saveAccessLog(String accessID, long accessedTime, AccessLog al) {
        storage.saveAccessLog(accessID, accessedTime, al);
    }

    public Collection assignedUsers(String roleId) {
        return storage.assignedUsers(roleId);
    }

    public Collection assignedRoles(String userId) {
        return storage.assignedRoles(userId);
    }

    public Collection authorizedUsers(String roleId) {
        return storage.authorizedUsers(roleId);
    }

    public Collection authorizedRoles(String userId) {
        return storage.authorizedRoles(userId);
    }

    public Collection getChildren(String roleId) {
        return storage.getChildren(roleId);
    }

    public Collection getParent(String roleId) {
        return storage.getParent(roleId);
    }

    public Collection getRoot() {
        return storage.getRoots();
    }

    public Collection ssdRoleSets() {
        return storage.getSSDSets();
    }

    public Collection ssdRoleSetRoles(String ssdSet) {
        return storage.getRoleMembersOfSSDSet(ssdSet);
    }

    public int ssdRoleSetCardinality(String ssdSet) {
        // The cardinality is the member count, obtained by listing the members.
        return ssdRoleSetRoles(ssdSet).size();
    }

    public Collection dsdRoleSets() {
        return storage.getDSDSets();
    }

    public Collection dsdRoleSetRoles(String dsdSet) {
        return storage.getRoleMembersOfDSDSet(dsdSet);
    }

    public int dsdRoleSetCardinality(String dsdSet) {
        return dsdRoleSetRoles(dsdSet).size();
    }

    public Collection getSubjects() {
        // One storage query per user to list their sessions; checkAcces and dropUnauthorized scan
        // this whole list.
        Collection result = new ArrayList();
        Iterator itr = storage.getUsers().iterator();
        while (itr.hasNext()) {
            result.addAll(storage.defaultUserSessions(((UserInfo) itr.next()).getUserID()));
        }
        return result;
    }

    public Collection getElementofSSDViolating() {
        return storage.checkSSDViolating();
    }

    public Collection getElementofDSDViolating() {
        return storage.checkDSDViolating();
    }

    public Collection getUsers() {
        return storage.getUsers();
    }

    public Collection getMappedUsers() {
        return storage.getMappedUsers();
    }

    public UserInfo getUserInfoByName(String userName) {
        return storage.getUserInfoByName(userName);
    }

    public UserInfo getUserInfoByUID(String userUID) {
        return storage.getUserInfoByUID(userUID);
    }

    public UserInfo getUserInfoByID(String userID) {
        return storage.getUserInfoByID(userID);
    }

    public Collection searchUser(String key, String value) {
        return storage.searchUser(key, value);
    }

    public LimitedCollection getAccessLogs(long start, long until, String userId,
                                           String object, String operation, int grant, int offset, int limit) {
        return storage.getAccessLogs(start, until, userId, object, operation, grant, offset, limit);
    }

    public int getAccessLogsSize(long start, long until, String userId,
                                 String object, String operation, int grant) {
        return storage.getAccessLogsSize(start, until, userId, object, operation, grant);
    }

    public int createSession(String userId, String sessionId, Collection activeRoleSet) {
        // A session opens only when every requested role is among the user's authorized roles and
        // the set covers no DSD set in two or more roles; an empty role set passes both checks.
        // Session changes are not written to the command log.
        return storage.findAvailableRoleOfUser(userId).containsAll(activeRoleSet) && storage.checkDSDViolating(activeRoleSet).isEmpty()
                ? result(storage.createSession(userId, sessionId, activeRoleSet)) : -1;
    }

    public int makeConditionofSession(String userId, Form form) {
        // The user must exist; the form is then stored under the user id, replacing any earlier
        // one.
        if (storage.getUserInfoByID(userId) == null) {
            return -1;
        }
        conditions.put(userId, form);
        return SUCCESS;
    }

    public int makeConditionofSession(String userId, String condition) {
        return makeConditionofSession(userId, new Form(condition));
    }

    public int deleteSession(String sessionId) {
        // Returns -1 when no session row was deleted.
        return result(storage.deleteSession(sessionId));
    }

    public int addActiveRole(String userId, String sessionId, String roleId) {
        // The DSD check uses the session's current roles plus the new one. For example, with DSD
        // set {A,B}, a session that has A active is refused B.
        Collection roles = storage.sessionRoles(sessionId);
        roles.add(roleId);
        // The role is added only if the session belongs to the user, the user is authorized for
        // the role, and no DSD set would become covered twice.
        return storage.userSessions(userId).contains(sessionId) && storage.findAvailableRoleOfUser(userId).contains(roleId)
                && storage.checkDSDViolating(roles).isEmpty() ? result(storage.addActiveRole(roleId, sessionId, userId)) : -1;
    }

    public int dropActiveRole(String userId, String sessionId, String roleId) {
        // No authorization check is made here; storage deletes only when the session belongs to
        // the user, and otherwise gives 0, which maps to -1.
        return result(storage.dropActiveRole(roleId, sessionId, userId));
    }

    public boolean checkAccess(Session session, ObjectModel object, String operation) {
        // Uses the current time and an empty value map, so a user with a condition gets whatever
        // Form.isMet returns for no values.
        return checkAcces(session.getSessionId(), System.currentTimeMillis(), new HashMap(), object, operation);
    }

    /**
     * Denied on an unmet condition or a negative grant, else granted on a positive one; logged.
     */
    public boolean checkAcces(String sessionId, long accessedTime, Map checkValue, ObjectModel object, String operation) {
        String userId = null;
        // The owning user is found by scanning every session of every user; the scan does not stop
        // at a match, and an unknown sessionId leaves userId null.
        Iterator itr = getSubjects().iterator();
        while (itr.hasNext()) {
            Session s = (Session) itr.next();
            if (s.getSessionId().equals(sessionId)) {
                userId = s.getUserId();
            }
        }
        // HashMap accepts a null key, so the lookup also runs for an unknown session.
        Form form = (Form) conditions.get(userId);
        int grant = NEGATIVE;
        // With no user, or with a condition that is not met, the grant stays NEGATIVE. Otherwise
        // every permission of the session's roles and their descendants is matched on operation
        // and on object, where the object ids are equal or the permission's object implies the
        // requested one.
        if (userId != null && (form == null || form.isMet(checkValue))) {
            itr = storage.sessionPermissions(sessionId).iterator();
            while (itr.hasNext()) {
                Permission p = (Permission) itr.next();
                if (p.getOperation().equals(operation) && (p.getObject().getID().equals(object.getID()) || p.getObject().implies(object))) {
                    // A matching negative permission wins at once and ends the scan, so denial
                    // overrides a positive match in either order. For example, a positive grant on
                    // an implying object plus a negative one on the object itself gives NEGATIVE.
                    if (p.isNegative()) {
                        grant = NEGATIVE;
                        break;
                    }
                    grant = POSITIVE;
                }
            }
        }
        // The id comes from Util.generateUID over session, object, operation, accessed time and
        // System.nanoTime; nanoTime makes the input differ between checks with identical
        // arguments.
        String id = Util.generateUID((sessionId + object.getID() + operation + accessedTime + System.nanoTime()).getBytes());
        // Every check is recorded, denied ones included, with the user id that may be null.
        saveAccessLog(id, accessedTime, new AccessLog(userId, object.getID(), operation, grant));
        return grant == POSITIVE;
    }

    /**
     * objects are Permissions, returned with setAccess set.
     */
    public Collection checkAcces(String sessionId, long accessedTime, Map checkValue, Collection objects) {
        // Each Permission is checked against its own object and operation and marked through
        // setAccess; the same collection is changed in place and returned, and each check is
        // logged separately.
        Iterator itr = objects.iterator();
        while (itr.hasNext()) {
            Permission p = (Permission) itr.next();
            p.setAccess(checkAcces(sessionId, accessedTime, checkValue, p.getObject(), p.getOperation()));
        }
        return objects;
    }
}
