package com.valdanor.pinduoduo.arch.vita.listener;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;

/**
 * Steps of applying a downloaded component or patch.
 */
public interface VitaPatchListener {

    /**
     * Only the start call's info isn't marked non-null.
     */
    void onStartPatch(RemoteComponentInfo remoteComponentInfo);

    void onPatchSuccess(@NonNull RemoteComponentInfo remoteComponentInfo);

    void onPatchFailure(@NonNull RemoteComponentInfo remoteComponentInfo, int netErrCode);
}
