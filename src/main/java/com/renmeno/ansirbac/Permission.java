/*
 * Pairs an ObjectModel with an operation name and a deny flag, plus an access result that
 * setAccess records separately. Equality compares the operation, the deny flag and the objects'
 * toString text, while hashCode uses the object's data. toString joins these parts with the
 * delimiter from Configure.
 */
package com.renmeno.ansirbac;

import com.renmeno.ansirbac.dat.Configure;

import java.io.Serializable;

public class Permission implements Serializable {

    protected ObjectModel object;

    protected String operation;
    
    protected boolean negative; // deny permission

    protected boolean access;

    public Permission(ObjectModel obj, String oper, boolean negative) {
        this.object = obj;
        this.operation = oper;
        this.negative = negative;
    }

    public Permission(ObjectModel obj, String oper) {
        this.object = obj;
        this.operation = oper;
        this.negative = false;
    }

    public ObjectModel getObject() {
        return object;
    }

    public String getOperation() {
        return operation;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public boolean isAccessable() {
        return this.access;
    }
    
    public boolean isNegative() {
        return this.negative;
    }
    
    /**
     * Joins the object's data, the object's class name, the operation with its deny flag as
     * Operation renders them, and the access flag, each separated by the configured delimiter; the
     * object must be non-null here.
     */
    public String toString() {
        String delimiter = Configure.getDelimiter();
        return new StringBuffer().append(this.object.getData()).append
                (delimiter).append(this.object.getClass().getName()).append
                (delimiter).append(new Operation(this.operation, this.negative).toString()).append(delimiter).append(access).toString();
    }

    /**
     * A null object falls back to identity hashing.
     */
    public int hashCode() {
        if (object != null)
            return object.getData().hashCode();
        else
            return super.hashCode();
    }

    /**
     * Two permissions are equal only when operation, deny flag and the objects' toString text all
     * match; the access flag plays no part.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Permission) {
            Permission p = (Permission) obj;
            if (operation.equals(p.operation) && (negative == p.negative) ) {
                if (object != null)
                    return object.toString().equals(p.object.toString());
            } else {
                return false;
            }
        }
        return false;
    }
}
