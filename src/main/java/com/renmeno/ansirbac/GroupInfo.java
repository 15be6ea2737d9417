/*
 * Read-only view of a group: its id, name and category string.
 */
package com.renmeno.ansirbac;

/**
 * A group of users.
 */
public interface GroupInfo {

    String getGroupID();

    String getGroupName();

    String getCategory();
}
