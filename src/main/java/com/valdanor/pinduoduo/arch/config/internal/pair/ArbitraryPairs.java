/*
 * Wraps a native string map created per namespace with key and value scopes; nativeHandle holds
 * its pointer and is passed to each static native call. replace0 applies additions and removals in
 * one call, and getAll0 returns the whole map.
 */
package com.valdanor.pinduoduo.arch.config.internal.pair;

import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;

import lib.platform.core.config.impl.helper.jni.NativeSwitch;

import java.util.Map;

public class ArbitraryPairs {

    public static final Loggers.TagLogger logger = Foundation.instance().logger().tag("RemoteConfig.ArbitraryPairs");

    public long nativeHandle;

    static {
        // c++_shared is loaded before config; if either throws, the rest is skipped and the shared
        // NativeSwitch flag is cleared for both pair classes.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("config");
        } catch (Throwable e) {
            logger.e("Pdd.ArbitraryPairs", "load so:%s", e);
            NativeSwitch.usable = false;
        }
    }


    public static native long nativeCreate(String uuid, int keyScope, int valScope);

    public static native String get0(long lePtr, String key);

    public static native void replace0(long lePtr, Map<String, String> replace, String[] remove);

    public static native Map<String, String> getAll0(long lePtr);

    public static native void clear0(long lePtr);

    public static native boolean updated0(long lePtr);

    public ArbitraryPairs(String namespace, int keyScope, int valScope) {
        if (NativeSwitch.usable) {
            try {
                // The namespace is passed as the uuid argument; on failure nativeHandle stays 0.
                nativeHandle = nativeCreate(namespace, keyScope, valScope);
            } catch (UnsatisfiedLinkError e) {
                logger.w("Pdd.ArbitraryPairs", "nativeCreate:%s", e);
                NativeSwitch.usable = false;
            }
        }
    }

}
