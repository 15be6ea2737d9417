/*
 * Operation name with a negative flag that toString renders: name "read" with negative true prints
 * "!read", and with false prints "read".
 */
package com.renmeno.ansirbac;

/**
 * An operation name with its sign. A negative one prints with a leading '!'.
 */
public class Operation {

    protected String name;

    protected boolean negative;

    public Operation(String name, boolean negative) {
        this.name = name;
        this.negative = negative;
    }

    public String toString() {
        return negative ? "!" + name : name;
    }
}
