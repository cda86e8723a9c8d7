/*
 * Enumerates network result codes, each carrying a fixed integer: zero for success and negative
 * ranges grouped by source (local, network, HTTP, file, other). The int constructor stores the
 * value and advances Counter.nextValue to value + 1, so the no-argument constructor would give a
 * constant the number one past the constant declared before it. Every constant shown passes an
 * explicit value.
 */
package com.valdanor.pinduoduo.pdddiinterface.network;

import java.io.Serializable;

public enum ErrorCode
{
    /**
     * ok
     */
    kECOK(0),


    /**
     * local error code begin from -1
     */
    kECLocalNoNet(-1),
    kECLocalCancel(-2),
    kECLocalClear(-3),
    kECLocalReset(-4),
    kECLocalInvalidParam(-5),
    kECLocalException(-6),
    kECLocalTaskAlreadyRunningWhenStart(-10),
    kECLocalTaskAlreadyWaitingWhenStart(-11),
    kECLocalTaskNotExistWhenCancel(-12),
    kECLocalTaskNotRunningWhenPause(-20),
    kECLocalTaskNotPauseWhenResume(-21),
    kECLocalTaskTimeout(-30),
    kECLocalFirstTimeout(-31),
    kECLocalPkgPkgTimeout(-32),
    kECLocalReadWriteTimeout(-33),

    /**
     * Network error code begin from -10000
     */
    kECDnsEmptyIP(-10010),
    kECSocketShutdown(-10090),

    /**
     * http error code begin from -20000
     */

    kECHttpRedirectTooMuch(-20001),
    kECHttpRedirectInvalidUrl(-20002),
    kECHttpPackError(-20003),

    /**
     * file error code begin from -30000
     */

    kECFileOpenFileFailed(-30001),

    /**
     * other error code begin from -90000
     */

    kECOther(-90001);




    private int value;

    ErrorCode() {
        this(Counter.nextValue);
    }

    /**
     * Returns the assigned integer, which is not the ordinal; kECLocalNoNet has ordinal 1 but
     * value -1.
     */
    public int value() {
        return value;
    }

    ErrorCode(int value) {
        this.value = value;
        // Runs once per constant in declaration order, so after kECOther(-90001) nextValue is
        // -90000.
        Counter.nextValue = value + 1;
    }

    public static class Counter implements Serializable
    {
        /**
         * Kept in a nested class because an enum constructor may not read or write the enum's own
         * static fields.
         */
        private static int nextValue = 0;

        private Counter() {
        }
    }

}
