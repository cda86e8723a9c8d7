package com.valdanor.pinduoduo.crash.callback;

import androidx.annotation.NonNull;

/**
 * Both values are declared non-null.
 */
public interface DeviceInfoProvider {
    @NonNull
    String getChannel();
    @NonNull
    String internalNo();

    /** The app's version code, as text. */
    String getDetailVersionCode();
}
