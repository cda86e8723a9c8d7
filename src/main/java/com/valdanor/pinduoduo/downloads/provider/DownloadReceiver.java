/*
 * Reacts to download broadcasts. Boot, media mount, a connectivity change reporting a connected
 * network, and the wakeup action each request a download update through CoroutineUtils. The open,
 * list, hide and continue actions query the download row named by the intent's data URI and act on
 * its first row. Open launches a viewer and then hides the notification; list rebroadcasts a click
 * to the app's own package; continue rewrites control and status; hide cancels the notification
 * and clears the visibility of finished downloads. A DownloadSystemImpl is created on the first
 * receive and reused by the helpers, which cast it back to that class.
 */
package com.valdanor.pinduoduo.downloads.provider;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valdanor.pinduoduo.downloads.R;

import vendor.lib.base.config.ConfigCenter;
import vendor.lib.base.log.LogUtil;
import vendor.lib.module.basic.util.common.CoroutineUtils;
import vendor.lib.module.download.DownloadFiles;
import vendor.lib.module.download.core.DownloadConstants;
import vendor.lib.module.download.core.DownloadSystem;
import vendor.lib.module.download.core.DownloadSystemImpl;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Null until onReceive first runs; sendNotificationClicked and hideDownload cast it to
     * DownloadSystemImpl, so they depend on onReceive having set it.
     */
    public DownloadSystem downloadManager = null;

    /**
     * Flags the row as deleted instead of removing it; any failure while building the URI or
     * updating is logged and swallowed so the caller carries on.
     */
    public final void markDeleted(Context context, long downloadId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        try {
            Uri contentUri = ContentUris.withAppendedId(CoroutineUtils.getDownloadsUri(context), downloadId);
            context.getContentResolver().update(contentUri, values, null, null);
        } catch (Throwable ex) {
            LogUtil.printThrowable("DownloadManager", ex);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created before the action check, so even an intent without an action leaves it set for
        // later receives.
        if (this.downloadManager == null) {
            this.downloadManager = new DownloadSystemImpl(context);
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            if (DownloadConstants.verbose) {
                Log.v("DownloadManager", "Received broadcast intent for android.intent.action.BOOT_COMPLETED");
            }
            CoroutineUtils.requestDownloadUpdate(context, "Receiver boot completed action");
        } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
            if (DownloadConstants.verbose) {
                Log.v("DownloadManager", "Received broadcast intent for android.intent.action.MEDIA_MOUNTED");
            }
            CoroutineUtils.requestDownloadUpdate(context, "Receiver media mounted action");
        } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // A missing networkInfo extra or a disconnected network skips the update, so only
            // connection gains trigger one.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (networkInfo != null && networkInfo.isConnected()) {
                CoroutineUtils.requestDownloadUpdate(context, "Receiver net connect action");
            }
        } else if (action.equals("android.intent.action.DOWNLOAD_WAKEUP")) {
            CoroutineUtils.requestDownloadUpdate(context, "Receiver wakeup action");
        } else {
            if (action.equals("android.intent.action.DOWNLOAD_OPEN") || action.equals("android.intent.action.DOWNLOAD_LIST") || action.equals("android.intent.action.DOWNLOAD_HIDE") || action.equals("android.intent.action.DOWNLOAD_CONTINUE")) {
                Uri contentUri = intent.getData();
                if (DownloadConstants.verbose) {
                    if (action.equals("android.intent.action.DOWNLOAD_OPEN")) {
                        Log.v("DownloadManager", "Receiver open for " + contentUri);
                    } else if (action.equals("android.intent.action.DOWNLOAD_LIST")) {
                        Log.v("DownloadManager", "Receiver list for " + contentUri);
                    } else {
                        Log.v("DownloadManager", "Receiver hide for " + contentUri);
                    }
                }
                // A null cursor or an empty result means nothing happens; the finally closes the
                // cursor even when a handler throws.
                Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            if (action.equals("android.intent.action.DOWNLOAD_OPEN")) {
                                openDownloadedFile(context, cursor);
                                // Runs whenever openDownloadedFile returns normally, including its
                                // early returns for an empty or invalid file, so the notification
                                // is cancelled in those cases too.
                                hideDownload(context, contentUri, cursor);
                            } else if (action.equals("android.intent.action.DOWNLOAD_LIST")) {
                                sendNotificationClicked(intent, cursor);
                            } else if (action.equals("android.intent.action.DOWNLOAD_CONTINUE")) {
                                // resume the download: clear the control flag and set status 192 (running)
                                ContentValues values = new ContentValues();
                                values.put("control", 0);
                                values.put("status", 192);
                                context.getContentResolver().update(contentUri, values, null, null);
                            } else {
                                hideDownload(context, contentUri, cursor);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * When the "multiple" extra is false or absent, the row's _id goes into
     * extra_click_download_ids; when it is true, the broadcast carries no ids. setPackage limits
     * delivery to the package of the context held by downloadManager.
     */
    public final void sendNotificationClicked(Intent intent, Cursor cursor) {
        Intent appIntent = new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        if (!intent.getBooleanExtra("multiple", false)) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            appIntent.putExtra("extra_click_download_ids", new long[]{id});
        }
        DownloadSystemImpl system = (DownloadSystemImpl) this.downloadManager;
        appIntent.setPackage(system.context.getPackageName());
        system.context.sendBroadcast(appIntent);
    }

    /**
     * Cancels the notification for the id parsed from the URI's last path segment. Then, only when
     * the status counts as finished and visibility is 1, it writes visibility 0; other rows keep
     * their visibility.
     */
    public final void hideDownload(Context context, Uri downloadUri, Cursor cursor) {
        DownloadSystem system = this.downloadManager;
        long id = ContentUris.parseId(downloadUri);
        ((DownloadSystemImpl) system).cancelNotification(id);
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        int visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        if (CoroutineUtils.isStatusFinished(status) && visibility == 1) {
            ContentValues values = new ContentValues();
            values.put("visibility", 0);
            context.getContentResolver().update(downloadUri, values, null, null);
        }
    }

    /**
     * Reads id, mime type, path and total size from the cursor's current row. An empty path shows
     * a toast and marks the row deleted; a file that DownloadFiles rejects for that size is marked
     * deleted without a toast. With the config flag on, .apk paths open with the package-archive
     * type; all other files use the row's mime type, replaced by the DRM original type when a DRM
     * plugin handles the path.
     */
    public final void openDownloadedFile(Context context, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String contentType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        if (TextUtils.isEmpty(path)) {
            LogUtil.error("DownloadManager", "download filename is null");
            Toast.makeText(context, context.getString(R.string.download_invalid_file_name), Toast.LENGTH_SHORT).show();
            markDeleted(context, id);
            return;
        }
        int totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        boolean downloadedFileExist = DownloadFiles.isDownloadedFileValid(context, path, totalBytes);
        if (!downloadedFileExist) {
            markDeleted(context, id);
            return;
        }
        File file = new File(path);
        int sdkVersion = Build.VERSION.SDK_INT;
        // With the flag on, .apk paths always return from this branch, whether or not the launch
        // succeeds.
        if (ConfigCenter.getInstance().isFlagOn("fix_open_download_apk_4780", true) && path.endsWith(".apk")) {
            try {
                LogUtil.info("DownloadManager", "open download file.path:" + file.getAbsolutePath() + ",len:" + file.length());
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                CoroutineUtils.setDataAndTypeForFile(context, intent, "application/vnd.android.package-archive", file, false);
                // Below API 24 the file is made readable by all users, so the app that opens it
                // can read it.
                if (sdkVersion < Build.VERSION_CODES.N) {
                    file.setReadable(true, false);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, context.getString(R.string.start_activity_error), Toast.LENGTH_SHORT).show();
                LogUtil.printThrowable("DownloadManager", ex);
            }
            return;
        }
        DrmManagerClient drmClient = new DrmManagerClient(context);
        try {
            if (drmClient.canHandle(path, null)) {
                contentType = drmClient.getOriginalMimeType(path);
            }
        } catch (IllegalArgumentException e) {
            Log.w("DownloadManager", "Can't get original mime type since path is null or empty string.");
        } catch (IllegalStateException e) {
            Log.w("DownloadManager", "DrmManagerClient didn't initialize properly.");
        }
        Uri contentUri = sdkVersion >= Build.VERSION_CODES.N ? ContentUris.withAppendedId(CoroutineUtils.getDownloadsUri(context), id) : Uri.fromFile(file);
        if (sdkVersion < Build.VERSION_CODES.N) {
            file.setReadable(true, false);
        }
        Intent activityIntent = new Intent("android.intent.action.VIEW");
        activityIntent.addCategory("android.intent.category.DEFAULT");
        activityIntent.setDataAndType(contentUri, contentType);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (sdkVersion >= Build.VERSION_CODES.N) {
            activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException ex) {
            LogUtil.printThrowable("DownloadManager", ex);
            Toast.makeText(context, R.string.start_activity_error, Toast.LENGTH_SHORT).show();
        }
    }
}
