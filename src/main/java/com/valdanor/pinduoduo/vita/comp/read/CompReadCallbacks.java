/*
 * Static hooks for component read events (begin, finish, success, failure and cancel), each taking
 * a read listener and a compId. Every body is empty, so no call invokes the listener, and the file
 * name, consumedByOutside flag and extraTag passed to notifyReadFinish go unused.
 */
package com.valdanor.pinduoduo.vita.comp.read;

import com.valdanor.pinduoduo.arch.vita.fs.comp.CompReadListener;
import com.valdanor.pinduoduo.arch.vita.fs.comp.ReadableVitaComp;

public final class CompReadCallbacks {
    public static void notifyReadBegin(CompReadListener listener, String compId) {
    }

    public static void notifyReadFinish(
            CompReadListener listener,
            String compId,
            String fileName,
            boolean consumedByOutside,
            long extraTag
    ) {
    }

    public static void notifyReadSuccess(
            CompReadListener listener, String compId, ReadableVitaComp comp
    ) {
    }

    public static void notifyReadFailure(
            CompReadListener listener, String compId, ReadableVitaComp comp
    ) {
    }

    public static void notifyReadCancel(
            CompReadListener listener, String compId, ReadableVitaComp comp
    ) {
    }
}
