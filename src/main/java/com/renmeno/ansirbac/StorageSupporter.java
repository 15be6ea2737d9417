/*
 * Implements the RBAC repository on one JDBC Connection. The constructor runs the statements in
 * the classpath resource /rbac-schema.sql; every other method works through SQL on tables for
 * users, roles, assignments (ua), hierarchy (rh), permissions (pa), operations, objects, sessions,
 * session roles (sr), SSD/DSD sets with their _roles tables, and the command and access logs. All
 * SQL goes through prepare, then through update for writes (row count, or -1 after logging) or
 * through rows, list, one and count for reads (empty or null after logging). Hierarchy queries
 * expand through closure, constraint checks combine holding, overlap and violating, and objects
 * are rebuilt by reflection from their stored class name and encoding.
 */
package com.renmeno.ansirbac;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * StorageSupporter.java <br/>
 * The JDBC RepositoryProvider. Mutators return the rows changed, or -1 on a logged SQL error.
 */
public class StorageSupporter implements RepositoryProvider {

    protected static Log log = LogFactory.getLog(StorageSupporter.class);

    /**
     * Parent (ascendant) ids of a role; closure with this query walks upward.
     */
    protected static final String PARENTS = "select asc_id from rh where desc_id=?";

    /**
     * Child (descendant) ids of a role; closure with this query gives a role plus everything below
     * it, which is how authorized roles and session permissions are computed.
     */
    protected static final String CHILDREN = "select desc_id from rh where asc_id=?";

    /**
     * Column order is what build expects: class name, then the encoded form.
     */
    protected static final String OBJECTS = "select classname, enc from objects";

    /**
     * A null user, object, operation or grant matches any.
     */
    protected static final String ACCESS = " from access where access_time between ? and ? and coalesce(?, user_id)=user_id"
            + " and coalesce(?, obj_id)=obj_id and coalesce(?, op)=op and coalesce(?, sign)=sign";

    /**
     * The kind tags double as table-name prefixes (ssd, ssd_roles), and holding compares them with
     * ==, so callers must pass these constants rather than equal strings.
     */
    protected static final String SSD = "ssd";

    protected static final String DSD = "dsd";

    protected Connection conn;

    public StorageSupporter(Connection conn) {
        this.conn = conn;
        // The schema text is split on semicolons; blank pieces, such as the one after the last
        // semicolon, are skipped, and a failing statement is only logged, so construction still
        // completes.
        Scanner schema = new Scanner(StorageSupporter.class.getResourceAsStream("/rbac-schema.sql"), "UTF-8");
        schema.useDelimiter(";");
        while (schema.hasNext()) {
            String sql = schema.next().trim();
            if (sql.length() > 0) {
                update(sql);
            }
        }
    }

    protected PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        // Binds params by position through setObject, starting at index 1; the caller closes the
        // statement.
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * Returns the JDBC update count, so 0 means no row matched and -1 means an SQLException was
     * logged; callers test for a positive count.
     */
    protected int update(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            log.error(sql + ": " + e.getMessage());
            return -1;
        }
    }

    /**
     * Reads every column of every row as a String, in select order. On an error the rows gathered
     * so far are returned, usually none, instead of an exception.
     */
    protected List rows(String sql, Object... params) {
        List result = new ArrayList();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rs.getString(i + 1);
                }
                result.add(row);
            }
        } catch (SQLException e) {
            log.error(sql + ": " + e.getMessage());
        }
        return result;
    }

    protected List list(String sql, Object... params) {
        List result = new ArrayList();
        Iterator itr = rows(sql, params).iterator();
        while (itr.hasNext()) {
            result.add(((String[]) itr.next())[0]);
        }
        return result;
    }

    /**
     * null when the query returns no row.
     */
    protected String one(String sql, Object... params) {
        List result = list(sql, params);
        return result.isEmpty() ? null : (String) result.get(0);
    }

    /**
     * Parses the first column of the first row; -1 when there is no row or the query failed.
     */
    protected int count(String sql, Object... params) {
        String n = one(sql, params);
        return n == null ? -1 : Integer.parseInt(n);
    }

    /**
     * Breadth-first expansion over rh. Each newly seen role's neighbours are appended to the queue
     * and reached by the index loop, and the contains check keeps revisits out, so cycles end. The
     * result keeps first-seen order and starts with the start roles. Example: start [A] with links
     * A to B, B to C and C to A gives [A, B, C].
     */
    protected List closure(Collection start, String sql) {
        List result = new ArrayList();
        List queue = new ArrayList(start);
        for (int i = 0; i < queue.size(); i++) {
            Object role = queue.get(i);
            if (!result.contains(role)) {
                result.add(role);
                queue.addAll(list(sql, role));
            }
        }
        return result;
    }

    /**
     * Counts the elements of a that also appear in b; repeated elements of a count each time.
     */
    protected static int common(Collection a, Collection b) {
        int n = 0;
        Iterator itr = a.iterator();
        while (itr.hasNext()) {
            if (b.contains(itr.next())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Users by authorized roles (SSD) or sessions by active roles (DSD) holding least of roles.
     */
    protected Collection holding(String kind, Collection roles, int least) {
        // Scans every user (SSD, using authorized roles including inherited ones) or every session
        // (DSD, using active roles only) and keeps the ids whose roles share at least least roles
        // with roles. A least of 2 finds violations and 1 finds any holder. Example: roles {A,B}
        // and a user authorized for A, B and C share 2, so the user is listed.
        Collection result = new ArrayList();
        Iterator itr = list(kind == SSD ? "select id from users" : "select id from sessions").iterator();
        while (itr.hasNext()) {
            String id = (String) itr.next();
            if (common(roles, kind == SSD ? authorizedRoles(id) : sessionRoles(id)) >= least) {
                result.add(id);
            }
        }
        return result;
    }

    protected Collection violating(String kind) {
        // Union, over every set of this kind, of the ids that hold two or more of its members; the
        // HashSet lists an id that breaks several sets only once.
        Collection result = new HashSet();
        Iterator itr = sets(kind).iterator();
        while (itr.hasNext()) {
            result.addAll(holding(kind, members(kind, itr.next()), 2));
        }
        return result;
    }

    protected ObjectModel build(String[] row) {
        try {
            // Instantiates the class named in row[0] through its no-argument constructor and lets
            // it decode row[1]; any failure is logged and gives null, which objects adds to its
            // result as a null entry.
            ObjectModel om = (ObjectModel) Class.forName(row[0]).getDeclaredConstructor().newInstance();
            om.decode(row[1], log);
            return om;
        } catch (Exception e) {
            log.error(row[0] + ": " + e);
            return null;
        }
    }

    protected Collection objects(Collection result, String sql, Object... params) {
        Iterator itr = rows(sql, params).iterator();
        while (itr.hasNext()) {
            result.add(build((String[]) itr.next()));
        }
        return result;
    }

    protected Collection related(ObjectModel o, boolean parents) {
        Collection result = new ArrayList();
        // Loads every object and compares each with o through implies: parents keeps the objects
        // that imply o, and children keeps the objects o implies. o itself is excluded by id, and
        // a null o gives an empty result.
        Iterator itr = objects(new ArrayList(), OBJECTS).iterator();
        while (o != null && itr.hasNext()) {
            ObjectModel x = (ObjectModel) itr.next();
            if (!x.getID().equals(o.getID()) && (parents ? x.implies(o) : o.implies(x))) {
                result.add(x);
            }
        }
        return result;
    }

    protected Collection permissions(Collection roles) {
        Collection result = new HashSet();
        Iterator itr = roles.iterator();
        while (itr.hasNext()) {
            // Joins each role's pa rows with objects; a row is negative when its stored sign
            // equals RbacConstants.NEGATIVE.
            Iterator grants = rows("select classname, enc, op, sign from pa join objects on id=obj_id where role_id=?", itr.next()).iterator();
            while (grants.hasNext()) {
                String[] g = (String[]) grants.next();
                result.add(new Permission(build(g), g[2], Integer.parseInt(g[3]) == RbacConstants.NEGATIVE));
            }
        }
        return result;
    }

    protected List users(String where, Object... params) {
        List result = new ArrayList();
        // where is appended to the select as given, so it must start with a space or be empty;
        // values are bound through params.
        Iterator itr = rows("select id, name, user_uid from users" + where, params).iterator();
        while (itr.hasNext()) {
            String[] u = (String[]) itr.next();
            result.add(new DefaultUserInfo(u[0], u[1], u[2]));
        }
        return result;
    }

    protected UserInfo user(String column, String value) {
        List result = users(" where " + column + "=?", value);
        return result.isEmpty() ? null : (UserInfo) result.get(0);
    }

    protected int createSet(String kind, String name, Collection roles) {
        // The id is produced by Util.generateUID from the name's bytes. Members are inserted one
        // at a time, and the first member insert that does not return a positive count deletes the
        // set and its members and returns -1; otherwise the set insert count is returned.
        String id = Util.generateUID(name.getBytes());
        int n = update("insert into " + kind + " values (?, ?)", id, name);
        Iterator itr = roles.iterator();
        while (n > 0 && itr.hasNext()) {
            if (addMember(kind, id, String.valueOf(itr.next())) < 1) {
                deleteSet(kind, id);
                n = -1;
            }
        }
        return n;
    }

    protected int alterSet(String kind, String id, String name) {
        return update("update " + kind + " set name=? where id=?", name, id);
    }

    protected String findSet(String kind, String name) {
        return one("select id from " + kind + " where name=?", name);
    }

    protected List members(String kind, Object id) {
        // Members of a set, read from the kind_roles table.
        return list("select role_id from " + kind + "_roles where set_id=?", id);
    }

    protected int addMember(String kind, String id, String roleId) {
        return update("insert into " + kind + "_roles values (?, ?)", id, roleId);
    }

    protected int deleteMember(String kind, String id, String roleId) {
        return update("delete from " + kind + "_roles where set_id=? and role_id=?", id, roleId);
    }

    protected int deleteSet(String kind, String id) {
        // Members are deleted before the set row, and the set row's count is returned.
        update("delete from " + kind + "_roles where set_id=?", id);
        return update("delete from " + kind + " where id=?", id);
    }

    protected List sets(String kind) {
        return list("select id from " + kind);
    }

    protected Collection setsHaving(String kind, String roleId) {
        return list("select set_id from " + kind + "_roles where role_id=?", roleId);
    }

    protected Collection overlap(String kind, Collection roles) {
        // Ids of the sets of this kind that share two or more roles with roles, meaning the sets
        // that roles would break.
        Collection result = new ArrayList();
        Iterator itr = sets(kind).iterator();
        while (itr.hasNext()) {
            Object id = itr.next();
            if (common(members(kind, id), roles) >= 2) {
                result.add(id);
            }
        }
        return result;
    }

    public int checkUniqueness(String sqlWithSelect, String predicate) {
        // Runs the caller's SQL with predicate as its only parameter and returns the first column
        // as a number, or -1.
        return count(sqlWithSelect, predicate);
    }

    public int addRole(Role r) {
        return update("insert into roles values (?, ?, ?)", r.getRoleId(), r.getRoleName(), r.getAttribute());
    }

    public int alterRole(String roleId, String newName) {
        return update("update roles set name=? where id=?", newName, roleId);
    }

    public int addUser(UserInfo ui) {
        return update("insert into users values (?, ?, ?)", ui.getUserID(), ui.getUsername(), ui.getUserUID());
    }

    public String findRoleID(String roleName) {
        return one("select id from roles where name=?", roleName);
    }

    public int assignUser(String roleId, String userId) {
        return update("insert into ua values (?, ?)", roleId, userId);
    }

    public Collection considerHierarchyToAssign(String userId, String roleId) {
        // Gives the roles the user would be authorized for with roleId assigned: current
        // assignments plus roleId, expanded to all descendants.
        Collection roles = assignedRoles(userId);
        roles.add(roleId);
        return closure(roles, CHILDREN);
    }

    public int deassignUser(String roleId, String userId) {
        return update("delete from ua where role_id=? and user_id=?", roleId, userId);
    }

    public Collection rolesInSession(String roleId, String userId) {
        return list("select s.id from sessions s join sr r on r.session_id=s.id where r.role_id=? and s.user_id=?", roleId, userId);
    }

    public Collection findSessionHasThisRole(String inActiveRoleId) {
        return list("select session_id from sr where role_id=?", inActiveRoleId);
    }

    public int deleteRole(String roleId) {
        return update("delete from roles where id=?", roleId);
    }

    public int clearInforelateToRole(String roleId) {
        // Removes every reference to the role (hierarchy links in either direction, permissions,
        // assignments, active session roles, SSD and DSD memberships) and returns the summed
        // counts; a failed delete adds -1 to the sum.
        int n = clearRoleHierarchy(roleId) + clearPAInformation(roleId);
        String[] tables = {"ua", "sr", "ssd_roles", "dsd_roles"};
        for (int i = 0; i < tables.length; i++) {
            n += update("delete from " + tables[i] + " where role_id=?", roleId);
        }
        return n;
    }

    public int deleteUser(String userId) {
        return update("delete from users where id=?", userId);
    }

    public int clearInforelateToUser(String userId) {
        int n = update("delete from ua where user_id=?", userId);
        // Session-role rows are deleted through the user's sessions before the sessions
        // themselves, because the subquery finds them only while the session rows still exist.
        n += update("delete from sr where session_id in (select id from sessions where user_id=?)", userId);
        return n + update("delete from sessions where user_id=?", userId);
    }

    public boolean isExistingObject(String obj) {
        // count gives -1 on error, which also reads as not existing.
        return count("select count(*) from objects where id=?", obj) > 0;
    }

    public int grantPermission(String roleId, String obj, String operation, int sign) {
        return update("insert into pa values (?, ?, ?, ?)", roleId, obj, operation, sign);
    }

    public int revokePermission(String roleId, String obj, String operation) {
        return update("delete from pa where role_id=? and obj_id=? and op=?", roleId, obj, operation);
    }

    public int revokePermission(String obj) {
        return update("delete from pa where obj_id=?", obj);
    }

    public int revokePermission(String roleId, String object) {
        return update("delete from pa where role_id=? and obj_id=?", roleId, object);
    }

    public int alterOperation(String role, String object, String oldOperation, int sign) {
        return update("update pa set sign=? where role_id=? and obj_id=? and op=?", sign, role, object, oldOperation);
    }

    public int addActiveRole(String roleId, String sessionID, String userId) {
        // userId is not stored; the row links only the session and the role.
        return update("insert into sr values (?, ?)", sessionID, roleId);
    }

    public int registOperation(String opstr) {
        return update("insert into ops values (?)", opstr);
    }

    public int deleteOperation(String opstr) {
        // Permissions that use the operation are deleted first; the returned count is for the ops
        // row.
        update("delete from pa where op=?", opstr);
        return update("delete from ops where name=?", opstr);
    }

    public Collection getOperations() {
        return list("select name from ops");
    }

    public int registObject(ObjectModel om) {
        // Stores the id, the concrete class name and the object's own encoding, which build later
        // reverses.
        return update("insert into objects values (?, ?, ?)", om.getID(), om.getClass().getName(), om.encode(log));
    }

    public Collection getRootObjects(String predicate) {
        Collection result = new ArrayList();
        Iterator itr = objects(new ArrayList(), OBJECTS).iterator();
        while (itr.hasNext()) {
            ObjectModel o = (ObjectModel) itr.next();
            // An object is a root when no other object implies it; with a non-null predicate, only
            // objects of that classification are considered. Each candidate reloads all objects
            // through related, so the cost grows with the square of the object count.
            if ((predicate == null || predicate.equals(o.getClassification())) && related(o, true).isEmpty()) {
                result.add(o);
            }
        }
        return result;
    }

    public Collection getChildrenObject(String parentId) {
        return related(getObject(parentId), false);
    }

    public Collection getParentObject(String childId) {
        return related(getObject(childId), true);
    }

    public int alterObject(String objectId, ObjectModel om) {
        return update("update objects set id=?, classname=?, enc=? where id=?", om.getID(), om.getClass().getName(), om.encode(log), objectId);
    }

    public int deleteObject(String objectId) {
        return update("delete from objects where id=?", objectId);
    }

    public int deleteObjects() {
        return update("delete from objects");
    }

    public int clearInforelateToObject(String objectId) {
        // Clears only the object's permission rows.
        return revokePermission(objectId);
    }

    public int clearInforelateToObject() {
        return update("delete from pa");
    }

    public String findObjID(String oid) {
        // Looks an object up by its encoded form and returns the first matching id, or null.
        return one("select id from objects where enc=?", oid);
    }

    public ObjectModel getObject(String objectId) {
        Iterator itr = objects(new ArrayList(), OBJECTS + " where id=?", objectId).iterator();
        return itr.hasNext() ? (ObjectModel) itr.next() : null;
    }

    public Collection getObjects(Session session) {
        // Objects on which an active role of the session has a pa row with sign 1; roles below the
        // active ones are not expanded here.
        return objects(new ArrayList(), OBJECTS + " where id in (select obj_id from pa p join sr r on r.role_id=p.role_id"
                + " where session_id=? and sign=1)", session.getSessionId());
    }

    public Collection getRoleswithObject(String obj) {
        return list("select distinct role_id from pa where obj_id=?", obj);
    }

    public int createSession(String userId, String sessionID, Collection activeRoles) {
        // Inserts the session and then each role; the loop stops at the first role insert whose
        // count is not positive and returns that count. An empty role list returns the session
        // insert count.
        int n = update("insert into sessions values (?, ?)", sessionID, userId);
        Iterator itr = activeRoles.iterator();
        while (n > 0 && itr.hasNext()) {
            n = addActiveRole(String.valueOf(itr.next()), sessionID, userId);
        }
        return n;
    }

    public int deleteSession(String sessionId) {
        // Session roles are deleted first, then the session row, whose count is returned.
        update("delete from sr where session_id=?", sessionId);
        return update("delete from sessions where id=?", sessionId);
    }

    public String findMaster(String negObj) {
        // Id of the first object, in load order, that implies negObj, or null when none does.
        Iterator itr = related(getObject(negObj), true).iterator();
        return itr.hasNext() ? ((ObjectModel) itr.next()).getID() : null;
    }

    public int dropActiveRole(String roleId, String sessionID, String userId) {
        // The subquery makes the delete match only when the session belongs to userId.
        return update("delete from sr where role_id=? and session_id in (select id from sessions where id=? and user_id=?)",
                roleId, sessionID, userId);
    }

    public Collection searchUser(String section, String value) {
        // section picks the column (id, name or uid); any other value returns an empty list
        // without a query. value is matched as a substring through LIKE, so value ab becomes %ab%.
        String column = "id".equals(section) ? "id" : "name".equals(section) ? "name" : "uid".equals(section) ? "user_uid" : null;
        return column == null ? new ArrayList() : users(" where " + column + " like ?", "%" + value + "%");
    }

    public Collection assignedRoles(String userId) {
        return list("select role_id from ua where user_id=?", userId);
    }

    public Collection assignedUsers(String roleId) {
        return list("select user_id from ua where role_id=?", roleId);
    }

    public Collection authorizedRoles(String userId) {
        // Assigned roles plus every descendant reachable through rh.
        return closure(assignedRoles(userId), CHILDREN);
    }

    public Collection authorizedUsers(String roleId) {
        // Users whose authorized roles include roleId, found by scanning every user.
        return holding(SSD, Collections.singletonList(roleId), 1);
    }

    public Collection roleOperationsOnObject(String roleId, String object) {
        // Only roles granted directly on the object, and only rows with sign 1.
        return list("select op from pa where role_id=? and obj_id=? and sign=1", roleId, object);
    }

    public Collection rolePermissions(String roleId) {
        return permissions(closure(Collections.singletonList(roleId), CHILDREN));
    }

    public Collection sessionPermissions(String sessionId) {
        // Permissions of the session's active roles and of all their descendants; checkAcces
        // matches against this set.
        return permissions(closure(sessionRoles(sessionId), CHILDREN));
    }

    public Collection userSessions(String userId) {
        return list("select id from sessions where user_id=?", userId);
    }

    public Collection defaultUserSessions(String userId) {
        Collection result = new ArrayList();
        Iterator itr = userSessions(userId).iterator();
        while (itr.hasNext()) {
            result.add(new Session((String) itr.next(), userId));
        }
        return result;
    }

    public Collection sessionRoles(String sessionID) {
        return list("select role_id from sr where session_id=?", sessionID);
    }

    public Collection userOperationsOnObject(String sessionID, String object) {
        return list("select distinct op from pa p join sr r on r.role_id=p.role_id where session_id=? and obj_id=? and sign=1",
                sessionID, object);
    }

    public Collection userPermissions(String userId) {
        return permissions(authorizedRoles(userId));
    }

    public int countusingObject(String objId) {
        return count("select count(*) from pa where obj_id=?", objId);
    }

    public Collection findUserAssignThisRole(String roleId) {
        return assignedUsers(roleId);
    }

    public Collection findAscendents(String roleId) {
        // closure always lists the start role first; remove takes it out, leaving only the roles
        // reached from it.
        List result = closure(Collections.singletonList(roleId), PARENTS);
        result.remove(roleId);
        return result;
    }

    public Collection findDescendents(String roleId) {
        List result = closure(Collections.singletonList(roleId), CHILDREN);
        result.remove(roleId);
        return result;
    }

    public boolean isMakingCycle(String ascendant, String descendant) {
        // A link from ascendant to descendant closes a cycle when the two are equal or ascendant
        // is already below descendant. Example: with A above B, linking B above A is refused
        // because findDescendents(A) contains B.
        return ascendant.equals(descendant) || findDescendents(descendant).contains(ascendant);
    }

    public Collection getParent(String roleID) {
        return list(PARENTS, roleID);
    }

    public Collection getChildren(String roleID) {
        return list(CHILDREN, roleID);
    }

    public Collection getRoots() {
        // Roles that never appear as a desc_id in rh.
        return list("select id from roles where id not in (select desc_id from rh)");
    }

    /**
     * Refused when ssdSets or dsdSets, what the change would break, is not empty.
     */
    public int addInheritance(String ascendant, String descendant, Collection ssdSets, Collection dsdSets) {
        if (!ssdSets.isEmpty() || !dsdSets.isEmpty()) {
            return -1;
        }
        return update("insert into rh values (?, ?)", ascendant, descendant);
    }

    public int addAscendant(Role rl, String descendant, Collection ssdSets) {
        return addLinked(rl, rl.getRoleId(), descendant, ssdSets, Collections.EMPTY_LIST);
    }

    public int addDescendant(String ascendant, Role rl, Collection dsdSets) {
        return addLinked(rl, ascendant, rl.getRoleId(), Collections.EMPTY_LIST, dsdSets);
    }

    protected int addLinked(Role rl, String ascendant, String descendant, Collection ssdSets, Collection dsdSets) {
        // Adds the role first and returns -1 if that fails; if the link is then refused or fails,
        // the role row is deleted again and the link's count is returned.
        if (addRole(rl) < 1) {
            return -1;
        }
        int n = addInheritance(ascendant, descendant, ssdSets, dsdSets);
        if (n < 1) {
            deleteRole(rl.getRoleId());
        }
        return n;
    }

    public Collection checkSessionToDeleteInheritance(String ascendant, String descendant) {
        // Sessions that have the descendant or any role below it active; ascendant is not used.
        return holding(DSD, closure(Collections.singletonList(descendant), CHILDREN), 1);
    }

    public int deleteInheritance(String ascendant, String descendant) {
        return update("delete from rh where asc_id=? and desc_id=?", ascendant, descendant);
    }

    public int clearPAInformation(String roleID) {
        return update("delete from pa where role_id=?", roleID);
    }

    public int clearRoleHierarchy(String roleID) {
        return update("delete from rh where asc_id=? or desc_id=?", roleID, roleID);
    }

    public Collection findAvailableRoleOfUser(String userID) {
        return authorizedRoles(userID);
    }

    public Collection containsInheritance(Collection users) {
        // Ids of users assigned to a role whose rh child they are not also assigned directly,
        // limited to those in users.
        Collection result = list("select distinct user_id from ua join rh on asc_id=role_id"
                + " where desc_id not in (select role_id from ua a where a.user_id=ua.user_id)");
        result.retainAll(users);
        return result;
    }

    public int makeCondition(String roleId, String sessionId) {
        // Counts sr rows for the pair: 1 when the role is active in the session, 0 when it is not,
        // -1 on error.
        return count("select count(*) from sr where role_id=? and session_id=?", roleId, sessionId);
    }

    public Collection checkSSDViolating() {
        return violating(SSD);
    }

    public Collection checkSSDViolating(String ssdSet, String targetuser) {
        // Members of the set that the user is authorized for, returned only when there are two or
        // more; otherwise an empty list.
        Collection result = members(SSD, ssdSet);
        result.retainAll(authorizedRoles(targetuser));
        return result.size() >= 2 ? result : new ArrayList();
    }

    public Collection checkSSDViolatingByRoleInheritance(String descendant, String ascendant) {
        // For each user already authorized for ascendant, adds the descendant's downward closure
        // to that user's roles and reports the user if some SSD set then shares two or more of
        // them. Example: SSD {A,B} and a user assigned X, with X above A; linking X above B lists
        // that user.
        Collection gained = closure(Collections.singletonList(descendant), CHILDREN);
        Collection result = new ArrayList();
        Iterator itr = authorizedUsers(ascendant).iterator();
        while (itr.hasNext()) {
            String user = (String) itr.next();
            Collection roles = authorizedRoles(user);
            roles.addAll(gained);
            if (!overlap(SSD, roles).isEmpty()) {
                result.add(user);
            }
        }
        return result;
    }

    public Collection findSSDSetHavingThisRole(String roleID) {
        return setsHaving(SSD, roleID);
    }

    public Collection getUserViolatingThisSSDSet(Collection roleSet) {
        // Users authorized for two or more roles of roleSet.
        return holding(SSD, roleSet, 2);
    }

    public int createSSDSet(String newSSDSetName, Collection roleIdSet) {
        return createSet(SSD, newSSDSetName, roleIdSet);
    }

    public int alterSSDSet(String ssdSetID, String newSSDSetName) {
        return alterSet(SSD, ssdSetID, newSSDSetName);
    }

    public String findSSDID(String ssdname) {
        return findSet(SSD, ssdname);
    }

    public Collection getRoleMembersOfSSDSet(String predicate) {
        return members(SSD, predicate);
    }

    public int addSSDRoleMember(String id, String roleId) {
        return addMember(SSD, id, roleId);
    }

    public Collection getSSDSets() {
        return sets(SSD);
    }

    public int deleteSSDSet(String ssdSetID) {
        return deleteSet(SSD, ssdSetID);
    }

    public int deleteSSDRoleMember(String ssdSetID, String memberID) {
        return deleteMember(SSD, ssdSetID, memberID);
    }

    public Collection checkDSDViolating(Collection roles) {
        // Ids of the DSD sets that roles would cover with two or more members; empty means the
        // role set is allowed.
        return overlap(DSD, roles);
    }

    public Collection checkDSDViolating() {
        return violating(DSD);
    }

    public Collection findSessionViolatingThisDSDSet(Collection roles) {
        // Sessions that have two or more of these roles active.
        return holding(DSD, roles, 2);
    }

    public Collection findDSDSetHavingThisRole(String role) {
        return setsHaving(DSD, role);
    }

    public int createDSDSet(String newDSDSetName, Collection roleIdSet) {
        return createSet(DSD, newDSDSetName, roleIdSet);
    }

    public int alterDSDSet(String dsdID, String newName) {
        return alterSet(DSD, dsdID, newName);
    }

    public String findDSDID(String dsdname) {
        return findSet(DSD, dsdname);
    }

    public Collection getRoleMembersOfDSDSet(String predicate) {
        return members(DSD, predicate);
    }

    public int addDSDRoleMember(String dsdID, String roleId) {
        return addMember(DSD, dsdID, roleId);
    }

    public Collection getDSDSets() {
        return sets(DSD);
    }

    public int deleteDSDSet(String dsdID) {
        return deleteSet(DSD, dsdID);
    }

    public int deleteDSDRoleMember(String dsdID, String memberID) {
        return deleteMember(DSD, dsdID, memberID);
    }

    public Collection getUsers() {
        return users("");
    }

    public Collection getMappedUsers() {
        // Users with at least one direct assignment.
        return users(" where id in (select user_id from ua)");
    }

    public UserInfo getUserInfoByName(String userName) {
        return user("name", userName);
    }

    public UserInfo getUserInfoByUID(String userUID) {
        return user("user_uid", userUID);
    }

    public UserInfo getUserInfoByID(String userID) {
        return user("id", userID);
    }

    public LogSupporter.LogForm getLog(String loggerLogicalIdx) {
        // loggerLogicalIdx must parse as an integer, because Integer.valueOf throws otherwise; an
        // unknown index returns null.
        List result = rows("select idx, command, result, model, log_time, detail from log where idx=?", Integer.valueOf(loggerLogicalIdx));
        if (result.isEmpty()) {
            return null;
        }
        String[] r = (String[]) result.get(0);
        // log_time holds the epoch milliseconds that saveLog wrote, and is rebuilt into a
        // Timestamp here.
        return new LogSupporter.LogForm(Integer.parseInt(r[0]), r[1], Integer.parseInt(r[2]), Integer.parseInt(r[3]),
                new Timestamp(Long.parseLong(r[4])), r[5]);
    }

    public int saveLog(String command, int result, int model, Timestamp timestamp, String detail) {
        // The next index is the current maximum plus one, 1 for an empty table; for example, a
        // maximum of 41 gives 42. The new index is returned, or -1 if the insert did not add a
        // row.
        int idx = count("select coalesce(max(idx), 0) + 1 from log");
        return update("insert into log values (?, ?, ?, ?, ?, ?)",
                idx, command, result, model, timestamp.getTime(), detail) > 0 ? idx : -1;
    }

    public void saveAccessLog(String accessId, long accessTimestamp, AccessLog access) {
        // Column order: id, user, object, operation, grant, time; the insert's count and any error
        // are not reported to the caller.
        update("insert into access values (?, ?, ?, ?, ?, ?)", accessId,
                access.getUserId(), access.getObjectId(), access.getOperation(), access.getGrant(), accessTimestamp);
    }

    public LimitedCollection getAccessLogs(long start, long until, String userId, String object,
                                           String operation, int grant, int offset, int limit) {
        LimitedCollection result = new LimitedCollection(offset, limit);
        // A negative grant becomes null, so the coalesce in ACCESS accepts every sign, and a null
        // user, object or operation likewise accepts all. Limit is bound before offset to match
        // the SQL; for example, offset 20 with limit 10 returns the third page of ten, in
        // access-time order.
        Iterator itr = rows("select user_id, obj_id, op, sign" + ACCESS + " order by access_time limit ? offset ?",
                start, until, userId, object, operation, grant < 0 ? null : grant, limit, offset).iterator();
        while (itr.hasNext()) {
            String[] r = (String[]) itr.next();
            result.add(new AccessLog(r[0], r[1], r[2], Integer.parseInt(r[3])));
        }
        return result;
    }

    public int getAccessLogsSize(long start, long until, String userId, String object,
                                 String operation, int grant) {
        // Same filter as getAccessLogs without paging, for counting pages; -1 on error.
        return count("select count(*)" + ACCESS, start, until, userId, object, operation, grant < 0 ? null : grant);
    }

    public LimitedCollection getAllObjects(int offset, int limit) {
        // Paged by id; objects fills the LimitedCollection passed in and returns it, so the cast
        // gets back that same instance.
        return (LimitedCollection) objects(new LimitedCollection(offset, limit), OBJECTS + " order by id limit ? offset ?", limit, offset);
    }
}
