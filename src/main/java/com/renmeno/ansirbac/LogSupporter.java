/*
 * Holds the LogForm value type, which carries one stored command-log row: its index, command name,
 * result code, model code, time and detail text.
 */
package com.renmeno.ansirbac;

import java.sql.Timestamp;

/**
 * Command-log types.
 */
public class LogSupporter {

    /**
     * One command-log record as RepositoryProvider.getLog returns it.
     */
    public static class LogForm {

        /**
         * index is the row's idx column, which StorageSupporter.saveLog assigns as the current
         * maximum plus one.
         */
        protected int index;

        protected String command;

        protected int result;

        protected int model;

        /**
         * Rebuilt from the epoch milliseconds that saveLog stored in the log_time column.
         */
        protected Timestamp time;

        protected String detail;

        public LogForm(int index, String command, int result, int model, Timestamp time, String detail) {
            this.index = index;
            this.command = command;
            this.result = result;
            this.model = model;
            this.time = time;
            this.detail = detail;
        }

        public String getCommand() {
            return this.command;
        }

        public int getResult() {
            return this.result;
        }

        public Timestamp getTime() {
            return this.time;
        }
    }
}
