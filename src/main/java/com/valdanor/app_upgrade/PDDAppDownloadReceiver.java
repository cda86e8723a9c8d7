/*
 * Listens for the system's download broadcasts and reacts only to those tagged for the volantis
 * upgrade flow. The tag check runs on the broadcast thread. The DownloadManager record lookup and
 * the reporting run on the Foundation io executor, so the receiver returns quickly. For the
 * "volantis" tag, the stored JSON content is parsed back into an AppUpgradeInfo, and success or
 * failure is reported through UpgradeReporter.
 */
package com.valdanor.app_upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.app_upgrade.m.UpgradeReporter;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import app.core.module.download.DownloadHelper;
import app.core.module.download.DownloadHelper.DownloadRecord;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 监听系统下载Apk,仅反馈Volantis相关下载进度
 */
public class PDDAppDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String tag;
        try {
            // If reading the tag extra throws, the broadcast is ignored.
            tag = intent.getStringExtra("extra_download_app_tag");
        } catch (Exception e) {
            return;
        }

        // Only the two upgrade tags get past this point; downloads started elsewhere in the app
        // are ignored.
        if (!TextUtils.equals("volantis", tag) && !TextUtils.equals("volantis_patch", tag)) {
            return;
        }

        // A missing download id defaults to 0 and is passed to the query as is; a null record then
        // ends the task without reporting.
        final long downloadId = intent.getLongExtra("extra_download_id", 0);
        ((ThreadPoolExecutor)Foundation.instance().resourceSupplier().io().get()).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // do read
                    DownloadHelper helper = new DownloadHelper(context, "volantis");
                    DownloadRecord record = helper.query(downloadId);
                    if (record == null) {
                        return;
                    }
                    Supplier gsonSupplier = Foundation.instance().resourceSupplier().gsonWith(Functions.identity());
                    // Any status other than STATUS_SUCCESSFUL counts as a failure. For example, a
                    // failed or still-running download is reported as DownloadFail.
                    boolean isSuccess = record.status == DownloadManager.STATUS_SUCCESSFUL;
                    if (TextUtils.equals("volantis", tag)) {
                        AppUpgradeInfo info = ((Gson) gsonSupplier.get()).fromJson(record.content, AppUpgradeInfo.class);
                        UpgradeReporter.getInstance(context).report(isSuccess ? ReportAction.DownloadOk : ReportAction.DownloadFail, info);
                        // Both reports take the same parsed info; the second also carries the raw
                        // download record.
                        UpgradeReporter.getInstance(context).reportDownloadResult(isSuccess, info, record);
                        return;
                    }
                } catch (Exception e) {
                    // Query, parse and report errors are logged here and do not leave the
                    // background task.
                    Foundation.instance().logger().defaultLog().wtf(e, "read download info error");
                }
            }
        });
    }
}
