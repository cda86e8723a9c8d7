package com.valdanor.pinduoduo.oaid.interfaces;

public interface IMarketPresentUtils {
    /**
     * A single on or off switch, read through this call each time, never cached here.
     */
    boolean isEnable();
}
