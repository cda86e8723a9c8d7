/*
 * Static wrappers pass a reason, and in one case a component id, to the given ErrorReporter's
 * unexpected-error callbacks.
 */
package com.valdanor.pinduoduo.vita.error.reporter;

import com.valdanor.pinduoduo.arch.vita.reporter.ErrorReporter;

/**
 * 以空的附加参数调用 ErrorReporter 的异常上报方法
 */
public final class ErrorReporterHelper {

    public static void reportCompUnexpected(ErrorReporter reporter,
                                            String compId,
                                            String reason) {
        // The reporter is dereferenced directly, so it must be non-null; compId and reason pass
        // through unchanged.
        reporter.onCompUnexpected(compId, reason, null);
    }

    public static void reportUnexpected(ErrorReporter reporter,
                                        String reason) {
        reporter.onUnexpected(reason, null);
    }
}
