package com.valdanor.basiccomponent.probe.jni;

import androidx.annotation.Keep;

import com.valdanor.basiccomponent.probe.jni.DataStructure.DnsRequest;
import com.valdanor.basiccomponent.probe.jni.DataStructure.HttpResponse;
import com.valdanor.basiccomponent.probe.jni.DataStructure.ProbeAppInfo;
import com.valdanor.basiccomponent.probe.jni.DataStructure.ProbeInitConfig;
import com.valdanor.basiccomponent.probe.jni.DataStructure.TcpRequest;

/**
 * Calls into the probe native library, which binds these methods by name. Calling one before the
 * library has loaded throws UnsatisfiedLinkError.
 */
@Keep
public class Java2C {
    /**
     * The native library binds each method by its name and signature; renaming one or changing its
     * parameters shows up only as UnsatisfiedLinkError at the call.
     */
    public static native void RegisterNativeXlog(String logPath, int level);

    public static native void Init(ProbeInitConfig config);

    public static native void OnAppInfoChange(ProbeAppInfo appInfo);

    /**
     * Booleans cross to native as jboolean.
     */
    public static native void OnForeground(boolean isForeground);

    public static native void Release();

    /**
     * @return the task's id, the one ReportProbeTask comes back with
     */
    public static native long StartProbeTask(String task);

    public static native void OnHttpResponse(HttpResponse response);

    /** @return the result as JSON */
    public static native String SyncDnsDetect(DnsRequest request);

    /** @return the result as JSON */
    public static native String SyncTcpDetect(TcpRequest request);
}
