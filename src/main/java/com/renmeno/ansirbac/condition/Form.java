package com.renmeno.ansirbac.condition;

import java.util.HashMap;
import java.util.Iterator;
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
            if (eq > 0) {
                pairs.put(items[i].substring(0, eq).trim(), items[i].substring(eq + 1).trim());
            }
        }
    }

    /**
     * Met when values holds each pair; values compare as text.
     */
    public boolean isMet(Map values) {
        Iterator itr = pairs.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry pair = (Map.Entry) itr.next();
            if (values == null || !pair.getValue().equals(String.valueOf(values.get(pair.getKey())))) {
                return false;
            }
        }
        return true;
    }
}
