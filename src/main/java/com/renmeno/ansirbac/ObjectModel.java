/*
 * Declares the object model used in permissions: id, data and classification, an implies test, and
 * string encode and decode that log through a commons-logging Log.
 */
package com.renmeno.ansirbac;

import org.apache.commons.logging.Log;

public interface ObjectModel {

    String getID();
    
    String getExp();

    Object getData();

    String getClassification();

    boolean implies(ObjectModel other);

    String encode(Log logger);

    void decode(String data, Log logger);
}
