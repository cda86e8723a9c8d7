package com.valdanor.pinduoduo.apm.crash.data;

/**
 * One entry of the crash and ANR history kept in the plugin's preferences: when it happened and a
 * short note.
 */
public class CrashOrAnrSimpleInfo {
    public long time;
    public String processStartCompName;

    /**
     * Stores both values as given, with no check on the time or the note.
     */
    public CrashOrAnrSimpleInfo(long time, String processStartCompName) {
        this.time = time;
        this.processStartCompName = processStartCompName;
    }
}
