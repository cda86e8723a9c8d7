/*
 * Reports whether this is a debug build by asking a replaceable checker, which says false unless
 * it is swapped.
 */
package com.valdanor.pinduoduo.appcore.debug;

public class DebugHelper {
    /**
     * Debug回调器。
     */
    public static DebugChecker checker = new DebugChecker() {
        @Override
        public boolean isDebug() {
            return false;
        }
    };

    /**
     * 当前包是否是Debug包。
     *
     * @return true: Debug包, false: 正式包
     */
    public static boolean isDebug() {
        return checker.isDebug();
    }
}
