/*
 * Wraps a path string that serves as the ID, expression, data and encoded form alike, so
 * decode(encode(...)) restores the same object.
 */
package com.renmeno.ansirbac;

import org.apache.commons.logging.Log;

/**
 * The tests' ObjectModel: a path, which implies the paths below it.
 */
public class PathObject implements ObjectModel {

    protected String path;

    /**
     * Leaves path null until decode fills it in.
     */
    public PathObject() {
    }

    public PathObject(String path) {
        this.path = path;
    }

    public String getID() {
        return path;
    }

    public String getExp() {
        return path;
    }

    public Object getData() {
        return path;
    }

    public String getClassification() {
        return "path";
    }

    public boolean implies(ObjectModel other) {
        // Implies only strict descendants: "/docs" implies "/docs/a", but not itself and not
        // "/docsx", because the appended slash stops bare prefix matches.
        return other.getID().startsWith(path + "/");
    }

    public String encode(Log logger) {
        return path;
    }

    public void decode(String data, Log logger) {
        path = data;
    }

    public String toString() {
        return path;
    }
}
