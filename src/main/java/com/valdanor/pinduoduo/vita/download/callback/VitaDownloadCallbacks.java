/*
 * The static notify methods take a listener and remote component info, and the progress one also
 * takes an int. No body touches the listener, so a call has no effect and a null listener raises
 * nothing.
 */
package com.valdanor.pinduoduo.vita.download.callback;

import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.listener.VitaDownloadListener;

/**
 * VitaDownloadListener 回调的空默认实现
 */
public final class VitaDownloadCallbacks {

    public static void notifyDownloadStart(VitaDownloadListener listener, RemoteComponentInfo info) {
    }

    public static void notifyDownloadProgress(VitaDownloadListener listener, RemoteComponentInfo info, int progress) {
    }

    public static void notifyDownloadSuccess(VitaDownloadListener listener, RemoteComponentInfo info) {
    }
}
