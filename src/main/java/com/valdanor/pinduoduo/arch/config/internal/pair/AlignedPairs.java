/*
 * Wraps a native key-value store created per namespace; the Java object keeps only its pointer in
 * nativeHandle, which the static get0, put0, remove0 and clear0 calls take as their first
 * argument.
 */
package com.valdanor.pinduoduo.arch.config.internal.pair;

import androidx.annotation.VisibleForTesting;

import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;

import lib.platform.core.config.impl.helper.jni.NativeSwitch;

public final class AlignedPairs {

    public static final Loggers.TagLogger logger = Foundation.instance().logger().tag("RemoteConfig.AlignedPairs");

    public long nativeHandle;

    static {
        // A failed library load clears NativeSwitch.usable, a flag this class shares with
        // ArbitraryPairs, so later constructors of both skip native creation.
        try {
            System.loadLibrary("config");
        } catch (Throwable e) {
            logger.w(e, "");
            NativeSwitch.usable = false;
        }
    }

    @VisibleForTesting
    public static native int getPageSize();

    public static native long nativeCreate(String namespace);

    public static native String get0(long lePtr, String key);

    public static native void put0(long lePtr, String key, String val);

    public static native String remove0(long lePtr, String key);

    public static native void clear0(long lePtr);

    public AlignedPairs(String namespace) {
        if (NativeSwitch.usable) {
            try {
                // nativeHandle stays 0 when the switch is off or creation fails with a link error.
                nativeHandle = nativeCreate(namespace);
            } catch (UnsatisfiedLinkError e) {
                logger.w(e, "");
                NativeSwitch.usable = false;
            }
        }
    }

}
