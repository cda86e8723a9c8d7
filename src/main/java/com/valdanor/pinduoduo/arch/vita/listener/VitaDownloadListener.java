package com.valdanor.pinduoduo.arch.vita.listener;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;

/**
 * Steps of downloading a component.
 */
public interface VitaDownloadListener {

    /**
     * The info passed at start and success isn't marked non-null, unlike at failure.
     */
    void onStartDownLoad(RemoteComponentInfo remoteComponentInfo);

    void onDownLoadSuccess(RemoteComponentInfo remoteComponentInfo);

    void onDownloadFailure(@NonNull RemoteComponentInfo remoteComponentInfo, int netErrCode);
}
