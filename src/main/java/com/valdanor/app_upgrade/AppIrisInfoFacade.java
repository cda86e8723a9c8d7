/*
 * Adapts one AppUpgradeInfo to the UpgradeTask contract so download events reach AppUpgradeImpl.
 * It exposes the stored download id, judges whether the build stored in a task is older, and
 * lazily builds one UpgradeDownloadCallback. Start and failure are logged and sent to both
 * reporters, and completion is wrapped and passed to impl.handleDownloadComplete. The constructor
 * fields are fixed; only callback is filled in later.
 */
package com.valdanor.app_upgrade;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import app.download.iris.CallerInfo;
import app.download.iris.DownloadResponse;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.app_upgrade.m.UpgradeReporter;
import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.common_upgrade.upgrade.bean.BaseUpgradeInfo;
import com.valdanor.pinduoduo.upgrade.task.IrisDownloadTypes;
import com.valdanor.pinduoduo.upgrade.task.UpgradeTask;

/**
 * iris下载manager方法封装
 */
public class AppIrisInfoFacade implements UpgradeTask {

    public Context context;
    public AppUpgradeImpl impl;
    public AppUpgradeInfo upgradeInfo;
    public UpgradeDownloadCallback callback;

    public AppIrisInfoFacade(Context context, AppUpgradeImpl impl, AppUpgradeInfo upgradeInfo) {
        this.impl = impl;
        this.upgradeInfo = upgradeInfo;
        this.context = context;
    }

    @Override
    public void onDownloadCompleted(CallerInfo callbackTask) {
        // Status 8 is the finished code that DownloadCompleteTask also checks; here it sets the
        // TaskInfo2 success flag.
        IrisDownloadTypes.TaskInfo2 taskInfo = new IrisDownloadTypes.TaskInfo2(callbackTask.id, callbackTask.filePath, callbackTask.totalBytes, callbackTask.status == 8);
        impl.handleDownloadComplete(true, upgradeInfo, taskInfo);
    }

    @Override
    public DownloadCallback<DownloadResponse> getDownloadCallback() {
        // Built once and reused, so all callers share one notificationId. The title is the app
        // label, a space, strNotifyTitle, then the version with no separator.
        if (callback == null) {
            callback = new UpgradeDownloadCallback(context, isDownloading(), impl.context.getApplicationInfo().loadLabel(impl.context.getPackageManager()) + " "
                    + impl.context.getString(R.string.strNotifyTitle) + upgradeInfo.version);
        }
        return callback;
    }

    @Override
    public String getIrisTaskId() {
        // onDownloadStart writes this id under app_download_id.
        return impl.prefs.getDownloadId();
    }

    @Override
    public boolean isDownloading() {
        return upgradeInfo.isSilence();
    }

    @Override
    public BaseUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }


    @Override
    public boolean isNewVersion(CallerInfo irisCallerInfo) {
        try {
            AppUpgradeInfo appUpgradeInfo = Foundation.instance().resourceSupplier().gsonWith(Functions.identity()).get().fromJson(irisCallerInfo.appData, AppUpgradeInfo.class);
            // A null parse result counts as a new version.
            if (appUpgradeInfo == null) {
                return true;
            }
            // Strictly greater: this buildNo 120 against a stored 118 gives true, and against 120
            // gives false.
            return upgradeInfo.buildNo > appUpgradeInfo.buildNo;
        } catch (Exception e) {
            Logger.e("Upgrade.AppIrisInfoFacade", "Json解析异常 irisCallerInfo.getAppData:" + irisCallerInfo.appData + e.getMessage());
            // Parse errors are logged with the raw appData and, like a null result, treated as
            // new.
            return true;
        }
    }

    /**
     * 静默下载的网络类型：仅Wifi时为2，否则为-1
     */
    public int getSilenceNetType() {
        // Case is ignored, so "WIFI" also gives 2; a null silence gives -1.
        return "Wifi".equalsIgnoreCase(upgradeInfo.silence) ? 2 : -1;
    }

    @Override
    public void reportDownloadFail(Exception e) {
        Logger.e("Upgrade.AppIrisInfoFacade", "upgrade download fail" + ", buildNo:" + upgradeInfo.buildNo + " , reason:" + e.getMessage());
        // Failure goes to both reporters, the same pair used for the begin and completion events.
        UpgradeReporter.getInstance(impl.context).report(ReportAction.DownloadFail, upgradeInfo);
        PlaybackStateCompatApi21.reportDownloadEvent(ReportAction.DownloadFail, upgradeInfo);
    }

    /**
     * 上报开始下载
     */
    @Override
    public void onDownloadStart(String downloadId) {
        // Saved first, under the key that DownloadIdStore.getDownloadId reads, so the id persists
        // even if a report call throws.
        impl.prefs.prefs.putString("app_download_id", downloadId);
        UpgradeReporter.getInstance(impl.context).report(ReportAction.DownloadBegin, upgradeInfo);
        PlaybackStateCompatApi21.reportDownloadEvent(ReportAction.DownloadBegin, upgradeInfo);
        Logger.i("Upgrade.AppIrisInfoFacade", "upgrade download begin" + ", buildNo:" + upgradeInfo.buildNo  + "  ,isManual:"+upgradeInfo.isManual());
    }
}
