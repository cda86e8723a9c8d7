package com.valdanor.pinduoduo.oaid.interfaces;

public interface ITimeStamp {
    /**
     * A local time as a long; unit and clock source belong to the implementation.
     */
    long getRealLocalTimeV2();
}
