package com.valdanor.pinduoduo.crash.callback;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * What the crash and ANR reports say about the device and the app; channel and internal number
 * are never null.
 */
public interface DeviceInfoProvider {
    @NonNull
    String getChannel();
    @NonNull
    String internalNo();

    /** The app's version code, as text. */
    String getDetailVersionCode();

    /** The id the crash and ANR reports name the user by. */
    String getDuoId();

    /** The id of this device, as the crash reports name it. */
    String getClientId();

    /** The current session, as the uploads name it. */
    String getSessionId();

    /** The tags every crash report carries: ids, build, versions, process. */
    Map<String, String> buildReportParams();
}
