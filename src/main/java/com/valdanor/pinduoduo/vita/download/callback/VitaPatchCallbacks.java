/*
 * Each static method takes a listener and remote component info, and the progress one also takes
 * an int named error. The bodies are empty, so the listener is never called, even when null.
 */
package com.valdanor.pinduoduo.vita.download.callback;

import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.listener.VitaPatchListener;

/**
 * VitaPatchListener 回调的空默认实现
 */
public final class VitaPatchCallbacks {

    public static void notifyPatchStart(VitaPatchListener listener, RemoteComponentInfo info) {
    }

    public static void notifyPatchProgress(VitaPatchListener listener, RemoteComponentInfo info, int error) {
    }

    public static void notifyPatchSuccess(VitaPatchListener listener, RemoteComponentInfo info) {
    }
}
