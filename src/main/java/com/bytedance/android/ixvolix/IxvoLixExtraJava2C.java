/*
 * Static native methods through which Java pushes configuration and an app-startup signal into
 * native code. JNI binds them by class and method name, which @Keep preserves; calling one before
 * its native library is loaded throws UnsatisfiedLinkError.
 */
package com.bytedance.android.ixvolix;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class IxvoLixExtraJava2C {
    public static native void setPartialSplitTaskConfig(@NonNull HashMap<String, StPartialSplitTaskConfig> conf);

    public static native void setIgnoreDlCloseSoConfig(@NonNull ArrayList<String> list);

    public static native void setDlopenMonitorConfig(final boolean enableDlopenMonitor, final int dlopenMonitorWhiteList);

    public static native void setCheckHookSoCostThresholdMs(int millseconds);

    public static native void setEnableXLogWrite(boolean enable);

    public static native void notifyAppStartupCompleted();
}
