/*
 * Static shortcuts fill in the ErrorTracker.track arguments a caller leaves out. They pass an
 * empty module name or message and, in the last method, null extras. Each call is forwarded at
 * once.
 */
package com.valdanor.pinduoduo.vita.module.helper;

import com.valdanor.pinduoduo.arch.vita.module.ErrorTracker;

import java.util.Map;

public final class ErrorTrackerHelper {

    public static void trackCode(ErrorTracker errorTracker, int errorCode) {
        // Only this method uses the code-first two-argument overload, with an empty string as its
        // second argument.
        errorTracker.track(errorCode, "");
    }

    public static void trackCodeWithMessage(ErrorTracker errorTracker, int errorCode, String errorMsg) {
        // The module name is empty here and in trackCodeWithExtras; only the two name methods pass
        // one through.
        errorTracker.track("", errorCode, errorMsg);
    }

    public static void trackCodeWithExtras(ErrorTracker errorTracker, int errorCode, String errorMsg, Map extras) {
        errorTracker.track("", errorCode, errorMsg, extras);
    }

    public static void trackNameWithCode(ErrorTracker errorTracker, String moduleName, int errorCode) {
        errorTracker.track(moduleName, errorCode, "");
    }

    public static void trackNameWithCodeAndMessage(ErrorTracker errorTracker,
                                                   String moduleName,
                                                   int errorCode,
                                                   String errorMsg) {
        // Passes null as extras, while trackCodeWithExtras forwards the caller's map.
        errorTracker.track(moduleName, errorCode, errorMsg, null);
    }
}
