/*
 * Holds a role's id, name and optional attribute as a mutable, serializable value. Identity rests
 * on roleId alone: compareTo, equals and hashCode use only it. Changing the id through setRoleId
 * therefore changes the role's equality and hash.
 */
package com.renmeno.ansirbac;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Role implements Serializable {

    protected String roleId;

    protected String roleName;

    protected String attribute;

    public Role(String roleId, String roleName, String attribute) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.attribute = attribute;
    }

    public Role(String roleId, String roleName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.attribute = null;  
    }
    

    /**
     * Creates a role known only by its id, with null name and attribute; toString then prints
     * id[null].
     */
    public Role(String roleId) {
        this.roleId = roleId;
        this.roleName = null;
        this.attribute = null;
    }


    /**
     * @param roleId The roleId to set.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * @param roleName The roleName to set.
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * @param attribute The attribute to set.
     */
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
    
    public String getRoleId() {
        return this.roleId;
    }

    /**
     * @return Returns the roleName.
     */
    public String getRoleName() {
        return this.roleName;
    }

    /**
     * @return Returns the attribute.
     */
    public String getAttribute() {
        return this.attribute;
    }

    /**
     * A null or non-Role argument gives -1, so equals returns false for it.
     */
    public int compareTo(Object other) {
        if (other != null && other instanceof Role) {
            return roleId.compareTo(((Role)other).getRoleId());
        }    
        return -1;
    }

    public int hashCode() {
        return this.roleId.hashCode();
    }

    public boolean equals(Object other) {
        return compareTo(other) == 0;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(roleId);
        sb.append('[');
        sb.append(roleName);
        sb.append(']');
        return sb.toString();
    }
}
