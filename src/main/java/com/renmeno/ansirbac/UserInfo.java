/*
 * Exposes a user through three string accessors: an ID, a UID and a username.
 */
package com.renmeno.ansirbac;

/**
 * A user as the RBAC model keeps it.
 */
public interface UserInfo {

    String getUserID();

    String getUserUID();

    String getUsername();
}
