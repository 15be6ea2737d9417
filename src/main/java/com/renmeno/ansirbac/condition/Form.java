/*
 * Parses a condition string into name/value pairs once, in the constructor, and later tests
 * whether a given map contains every one of them.
 */
package com.renmeno.ansirbac.condition;

import java.util.HashMap;
import java.util.Map;

/**
 * A session condition read from comma-separated name=value pairs, as in "place=office,shift=day".
 */
public class Form {

    protected Map pairs = new HashMap();

    public Form(String condition) {
        String[] items = condition.split(",");
        for (int i = 0; i < items.length; i++) {
            int eq = items[i].indexOf('=');
            // eq > 0 skips items with no '=' or with an empty name, so "=x" and "shift" add
            // nothing, and a repeated name keeps its last value.
            if (eq > 0) {
                pairs.put(items[i].substring(0, eq).trim(), items[i].substring(eq + 1).trim());
            }
        }
    }

    /**
     * Met when values holds each pair.
     */
    public boolean isMet(Map values) {
        // Entries compare by key and value equality, so values must equal the parsed strings, and
        // a form with no pairs is met by any non-null map.
        return values != null && values.entrySet().containsAll(pairs.entrySet());
    }
}
