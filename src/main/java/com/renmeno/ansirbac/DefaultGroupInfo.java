/*
 * Holds a group's id, name and optional category as a GroupInfo whose identity is the id alone.
 * equals, compareTo and hashCode all use only groupID, so two groups with the same id but
 * different names are equal.
 */
package com.renmeno.ansirbac;

/**
 * DefaultGroupInfo.java
 */
public class DefaultGroupInfo implements GroupInfo {

    protected String groupID;

    protected String groupName;
    
    protected String category;

    public DefaultGroupInfo(String groupID,
                            String groupName) {
        // Leaves category null, which toString then leaves out.
        this (groupID, groupName, null);
    }

    public DefaultGroupInfo(String groupID,
                            String groupName,
                            String category) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.category = category;
    }
    
    
    public String getCategory() {
        return this.category;
    }
    
    public String getGroupID() {
        return this.groupID;
    }

    public String getGroupName() {
        return this.groupName;
    }
    
    /**
     * Yields id(name) or id(name,category), e.g. g1(Staff,dept) when a category is set and
     * g1(Staff) when it is not.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(groupID);
        sb.append('(');
        sb.append(groupName);
        if (category != null) {
            sb.append(',');
            sb.append(category);
        }
        sb.append(')');
        return sb.toString();
    }


    public boolean equals(Object other) {
        return compareTo(other) == 0; 
    }

    /**
     * A null or non-GroupInfo argument gives -1, so equals returns false for it.
     */
    public int compareTo(Object other) {
        if (other != null && other instanceof GroupInfo) {
            return groupID.compareTo(((GroupInfo)other).getGroupID());
        }    
        return -1;    
    }
    
    public int hashCode() {
        return groupID.hashCode();
    }
}
