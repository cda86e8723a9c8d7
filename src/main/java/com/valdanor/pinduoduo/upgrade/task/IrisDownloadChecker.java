package com.valdanor.pinduoduo.upgrade.task;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common_upgrade.upgrade.bean.BaseUpgradeInfo;

import java.io.File;

import app.download.iris.CallerInfo;
import app.download.iris.DownloadRequest;
import app.download.iris.DownloadResponse;
import app.download.iris.IrisCaller;
import app.download.iris.IrisDownloadService;

/**
 * Downloads upgrade packages through the iris download service and finds the finished ones.
 * Status 8 of a download means complete.
 */
public class IrisDownloadChecker implements IrisDownloadTypes {

    private static final String TAG = "Upgrade.IrisDownloadChecker";

    /**
     * Compared with CallerInfo.status; any other status counts as not finished.
     */
    public static final int STATUS_COMPLETE = 8;

    public final Context context;

    public IrisDownloadChecker(Context context) {
        this.context = context;
    }

    /**
     * A download recorded as complete whose file is gone is forgotten, so it is not offered for
     * install.
     */
    @Override
    public void init(@Nullable String downloadId, boolean checkUpgrade) {
        if (TextUtils.isEmpty(downloadId)) {
            return;
        }
        CallerInfo info = IrisDownloadService.getInstance().getCallerInfo(downloadId);
        // Only a complete record whose file is gone is removed; unfinished records are kept so
        // they can be resumed.
        if (info != null && info.status == STATUS_COMPLETE && !new File(info.filePath).isFile()) {
            Logger.i(TAG, "downloaded package missing, forget download:%s", downloadId);
            IrisDownloadService.getInstance().removeCaller(downloadId);
        }
    }

    /**
     * An earlier download of the same version is completed or resumed; otherwise a new download
     * starts.
     */
    @Override
    public void downloadFile(UpgradeTask task) {
        IrisDownloadService service = IrisDownloadService.getInstance();
        String oldId = task.getIrisTaskId();
        CallerInfo old = TextUtils.isEmpty(oldId) ? null : service.getCallerInfo(oldId);
        // An earlier download of the same version is reused: completed at once if its file is
        // present, otherwise resumed.
        if (old != null && !task.isNewVersion(old)) {
            if (old.status == STATUS_COMPLETE && new File(old.filePath).isFile()) {
                task.onDownloadCompleted(old);
                return;
            }
            // When resume returns false, control falls through to a fresh download.
            if (service.resume(oldId, task.getDownloadCallback())) {
                return;
            }
        }
        // Also reached for a newer version, so the old version's record is dropped before the new
        // download.
        if (old != null) {
            service.removeCaller(oldId);
        }
        BaseUpgradeInfo upgradeInfo = task.getUpgradeInfo();
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.url = upgradeInfo.url;
        // The whole upgrade info travels with the download as JSON.
        builder.appData = new Gson().toJson(upgradeInfo);
        IrisCaller<DownloadResponse> caller = service.newCaller(builder.build());
        // No caller means no download; the task learns of it through reportDownloadFail, not
        // through an exception.
        if (caller == null) {
            task.reportDownloadFail(new IllegalStateException("no downloader"));
            return;
        }
        task.onDownloadStart(caller.start(task.getDownloadCallback()));
    }

    @Nullable
    @Override
    public TaskInfo2 readyForInstall(@Nullable String downloadId) {
        if (TextUtils.isEmpty(downloadId)) {
            return null;
        }
        CallerInfo info = IrisDownloadService.getInstance().getCallerInfo(downloadId);
        if (info == null || info.status != STATUS_COMPLETE || !new File(info.filePath).isFile()) {
            return null;
        }
        // The path goes in url and the byte count in time; resumable is always true here.
        return new TaskInfo2(info.id, info.filePath, info.totalBytes, true);
    }

    @Override
    public void clean(@Nullable String downloadId) {
        if (!TextUtils.isEmpty(downloadId)) {
            IrisDownloadService.getInstance().removeCaller(downloadId);
        }
    }
}
