package com.valdanor.pinduoduo.appcore.debug;

/**
 * Gives DebugHelper a way to know whether this is a debug build.
 */
public interface DebugChecker {

    /**
     * 当前包是否是Debug包。
     * @return true: Debug包, false: 正式包
     */
    boolean isDebug();
}
