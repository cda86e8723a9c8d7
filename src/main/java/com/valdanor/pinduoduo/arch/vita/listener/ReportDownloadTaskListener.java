/*
 * Turns download and patch events for a remote component into reports or notifications. Failures
 * and patch success are reported only for components whose isV3Comp flag is false: each is wrapped
 * in a ReportDownloadTask and handed to the shared executor's reserved queue under ThreadBiz.BS,
 * so reporting runs off the caller's thread. Download start, download success and patch start are
 * instead forwarded, with this listener as the source, to the VitaDownloadCallbacks or
 * VitaPatchCallbacks notifiers. The class holds no fields, so one instance can serve any number of
 * events.
 */
package com.valdanor.pinduoduo.arch.vita.listener;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.inner.ReportDownloadTask;
import com.valdanor.pinduoduo.vita.download.callback.VitaDownloadCallbacks;
import com.valdanor.pinduoduo.vita.download.callback.VitaPatchCallbacks;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

public class ReportDownloadTaskListener implements VitaDownloadListener, VitaPatchListener {
    @Override
    public void onDownloadFailure(@NonNull RemoteComponentInfo remoteComponentInfo, int netErrCode) {
        // V3 components are skipped entirely and nothing is queued for them. netErrCode is not
        // passed on, so the report carries only the status, deployId, uniqueName and
        // privateProperties.
        if (!remoteComponentInfo.isV3Comp) {
            ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "VitaDownloaderV2#onDownloadFailure", new ReportDownloadTask(ReportDownloadTask.STATUS_DOWNLOAD_FAILURE, remoteComponentInfo.deployId, remoteComponentInfo.uniqueName, remoteComponentInfo.privateProperties));
        }
    }

    @Override
    public void onPatchFailure(@NonNull RemoteComponentInfo remoteComponentInfo, int netErrCode) {
        if (!remoteComponentInfo.isV3Comp) {
            // Follows the same path as download failure; only the status constant and the task
            // label differ.
            ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "VitaDownloaderV2#reportPatchFailure", new ReportDownloadTask(ReportDownloadTask.STATUS_PATCH_FAILURE, remoteComponentInfo.deployId, remoteComponentInfo.uniqueName, remoteComponentInfo.privateProperties));
        }
    }

    @Override
    public void onPatchSuccess(@NonNull RemoteComponentInfo remoteComponentInfo) {
        if (!remoteComponentInfo.isV3Comp) {
            // Patch success goes through the same task type and is told apart only by
            // STATUS_PATCH_SUCCESS.
            ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "VitaDownloaderV2#ReportDownloadTask", new ReportDownloadTask(ReportDownloadTask.STATUS_PATCH_SUCCESS, remoteComponentInfo.deployId, remoteComponentInfo.uniqueName, remoteComponentInfo.privateProperties));
        }
    }

    @Override
    public void onDownLoadSuccess(RemoteComponentInfo remoteDownloadInfo) {
        // Unlike the three report paths, this is not filtered by isV3Comp and no task is queued;
        // the notifier is called on the current thread.
        VitaDownloadCallbacks.notifyDownloadSuccess(this, remoteDownloadInfo);
    }

    @Override
    public void onStartDownLoad(RemoteComponentInfo remoteComponentInfo) {
        VitaDownloadCallbacks.notifyDownloadStart(this, remoteComponentInfo);
    }

    @Override
    public void onStartPatch(RemoteComponentInfo remoteDownloadInfo) {
        VitaPatchCallbacks.notifyPatchStart(this, remoteDownloadInfo);
    }
}
