/*
 * Starts a download of a component's index URL through the Iris download service and passes the
 * outcome to an IndexDownloadCallback built from the helper and the component info.
 */
package com.valdanor.pinduoduo.vita.comp.task;

import com.valdanor.core.ab.AbTest;
import com.valdanor.pinduoduo.arch.vita.client.OfflineIndexComponentInfo;
import com.valdanor.pinduoduo.arch.vita.inner.AutoDownloadCompHelper;
import com.valdanor.pinduoduo.arch.vita.inner.IndexDownloadCallback;

import app.download.iris.DownloadRequest;
import app.download.iris.DownloadResponse;
import app.download.iris.IrisCaller;
import app.download.iris.IrisDownloadService;

public final class AutoDownloadTask implements Runnable {

    public final AutoDownloadCompHelper helper;
    public final OfflineIndexComponentInfo info;

    public AutoDownloadTask(AutoDownloadCompHelper helper, OfflineIndexComponentInfo info) {
        this.helper = helper;
        this.info = info;
    }

    @Override
    public final void run() {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        // Both branches request the same index URL; only when this flow-control check passes is
        // the request also tagged with the vita download business channel.
        if (AbTest.instance().isFlowControl("ab_vita_auto_download_business_5980", true)) {
            builder.url = info.getIndexUrl();
            builder.business = "vita_download_channel";
        } else {
            builder.url = info.getIndexUrl();
        }
        IrisCaller<DownloadResponse> caller = IrisDownloadService.getInstance().newCaller(builder.build());
        // If newCaller returns null, no download starts and no callback is ever created.
        if (caller != null) {
            caller.start(new IndexDownloadCallback(helper, info));
        }
    }
}
