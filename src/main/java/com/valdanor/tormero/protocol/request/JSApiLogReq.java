package com.valdanor.tormero.protocol.request;

/**
 * A line for the native log and its level name (error, warning, info or debug).
 */
public class JSApiLogReq {
    /**
     * There are no setters, so only reflection can fill these; both start null.
     */
    private String level;
    private String log;

    public String getLevel() {
        return level;
    }

    public String getLog() {
        return log;
    }
}
