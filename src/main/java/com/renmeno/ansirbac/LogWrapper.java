/*
 * Records each administrative command twice: once as a debug line through commons-logging, and
 * once as a row in the repository's command log stamped with the current time. log hands back the
 * result it was given, so callers can return its value directly.
 */
package com.renmeno.ansirbac;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.sql.Timestamp;

/**
 * The server's logger: writes each administrative command's outcome to a commons-logging Log
 * and to the storage's command log.
 */
public class LogWrapper {

    protected Log logger = LogFactory.getLog(LogWrapper.class);

    protected RepositoryProvider storage;

    public LogWrapper(RepositoryProvider storage) {
        this.storage = storage;
    }

    /**
     * model is an RbacConstants model code. Returns result.
     */
    public int log(String command, int result, int model, String detail) {
        logger.debug(command + " " + result + " " + detail);
        storage.saveLog(command, result, model, new Timestamp(System.currentTimeMillis()), detail);
        return result;
    }
}
