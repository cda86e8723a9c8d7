package com.valdanor.pinduoduo.reporting.crash;

import com.valdanor.pinduoduo.marker.Marker;

/**
 * The Java side that the native report cache calls back into (CmtReporter.callback).
 */
public class CrashReporter {
    /**
     * An inner (non-static) class, so each callback is bound to the CrashReporter that getOuter
     * returns.
     */
    public class CallbackImpl implements Marker {
        public CrashReporter getOuter() {
            return CrashReporter.this;
        }
    }
}
