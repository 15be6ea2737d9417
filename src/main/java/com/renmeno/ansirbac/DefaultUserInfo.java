/*
 * Holds a user's id, name and UID as a UserInfo whose identity is the UID, not the id: equals,
 * compareTo and hashCode all use userUID only.
 */
package com.renmeno.ansirbac;

/**
 * DefaultUserInfo.java
 */
public class DefaultUserInfo implements UserInfo {

    protected String userID;

    protected String userUID;

    protected String username;
  
    /**
     * Arguments come in the order id, name, UID; toString prints them the same way, e.g.
     * u1(guest,x9).
     */
    public DefaultUserInfo (String userID, String username, String userUID) {
        this.userID = userID;
        this.userUID = userUID;
        this.username = username;
    }

    public String getUserID() {
        return this.userID;
    }
    
    public String getUserUID() {
        return this.userUID;
    }

    public String getUsername() {
        return this.username;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(userID);
        sb.append('(');
        sb.append(username);
        sb.append(',');
        sb.append(userUID);
        sb.append(')');
        return sb.toString();
    }

    public boolean equals(Object other) {
        return compareTo(other) == 0; 
    }

    /**
     * A null or non-UserInfo argument gives -1, so equals returns false for it.
     */
    public int compareTo(Object other) {
        if (other != null && other instanceof UserInfo) {
            return userUID.compareTo(((UserInfo)other).getUserUID());
        }    
        return -1;    
    }
 
    public int hashCode() {
        return userUID.hashCode();
    }
}
