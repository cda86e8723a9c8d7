package com.valdanor.pinduoduo.upgrade.task;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.pinduoduo.common_upgrade.upgrade.bean.BaseUpgradeInfo;

import app.download.iris.CallerInfo;
import app.download.iris.DownloadResponse;

/**
 * One upgrade package to download through the downloader.
 */
public interface UpgradeTask {

    BaseUpgradeInfo getUpgradeInfo();

    /**
     * The id of this package's earlier download, if any.
     */
    String getIrisTaskId();

    /**
     * Whether the package is downloaded in the background, without progress shown.
     */
    boolean isDownloading();

    /**
     * Whether this upgrade is newer than the one the earlier download was for.
     */
    boolean isNewVersion(CallerInfo callerInfo);

    /**
     * Passed both to resume and to a new download, so it must work for either.
     */
    DownloadCallback<DownloadResponse> getDownloadCallback();

    /**
     * Called with the earlier record when a same-version download is already complete.
     */
    void onDownloadCompleted(CallerInfo callerInfo);

    /**
     * The download started under the given id.
     */
    void onDownloadStart(String downloadId);

    void reportDownloadFail(Exception e);
}
