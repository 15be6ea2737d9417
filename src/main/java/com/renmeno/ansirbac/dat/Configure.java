/*
 * Holds one shared static setting, the delimiter, read through a static getter.
 */
package com.renmeno.ansirbac.dat;

/**
 * Settings that the value classes read.
 */
public class Configure {

    protected static String delimiter = "|";

    public static String getDelimiter() {
        return delimiter;
    }
}
