package com.valdanor.pinduoduo.oaid.interfaces;

public interface IDateUtils {
    /**
     * Whether the two times fall on one calendar day, as the implementation defines it.
     */
    boolean isSameDay(long time, long otherTime);
}
