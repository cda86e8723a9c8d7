/*
 * Handles the result of uploading an ANR report whose file path is known. On success it deletes
 * the file at filePath, if a path is set, and stores a crash record with the timestamp and stack
 * key. On failure code 413 it empties only the pageLog field of the first catonItems entry's
 * catonSceneBase. It then deletes the old file and saves the report again with the same timestamp.
 */
package com.valdanor.pinduoduo.anr;

import android.text.TextUtils;
import android.util.Log;

import com.valdanor.pinduoduo.crash.callback.UploadCallback;

import java.io.File;

import org.json.JSONObject;

import app.obtedor.util.PapmUtils;
import app.util.StringHelper;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class AnrUploadTask implements UploadCallback {
    public final JSONObject reportJson;
    public final long timestamp;
    public final String stackKey;
    public final String filePath;

    public AnrUploadTask(String filePath, long timestamp, String stackKey, JSONObject reportJson) {
        this.filePath = filePath;
        this.timestamp = timestamp;
        this.stackKey = stackKey;
        this.reportJson = reportJson;
    }

    @Override
    public void onFailure(int code, String msg) {
        // Every failure is logged with the path and message, but only code 413 leads to any
        // further action.
        PapmUtils.logInfo("Papm.Anr.Uploader",
                StringHelper.builderFrom("uploadAnrInfo, fail, filePath: ").append(filePath)
                        .append(" error: ").append(msg).toString());
        // 文件太大，进行处理。
        if (code == 413) {
            try {
                // Only pageLog is emptied here. If content, catonItems, its first entry or
                // catonSceneBase is missing, the chain throws a NullPointerException, which is
                // logged below and leaves the file in place.
                reportJson.optJSONObject("content").
                        optJSONArray("catonItems").
                        optJSONObject(0).
                        optJSONObject("catonSceneBase").
                        put("pageLog", "");
                // A null filePath makes the File constructor throw here, inside the try, so the
                // report is not saved again.
                SensitiveApi.deleteFile(new File(filePath));
                AnrUploader.saveAnrInfoToFile(reportJson, timestamp);
            } catch (Throwable t) {
                PapmUtils.logInfo("Papm.Anr.Uploader", Log.getStackTraceString(t));
            }
        }
    }

    @Override
    public void onSuccess() {
        PapmUtils.logInfo("Papm.Anr.Uploader", StringHelper.builderFrom("uploadAnrInfo, success. filePath: ")
                .append(filePath).toString());
        // A null or empty path skips the file deletion, but the crash record below is still
        // stored.
        if (!TextUtils.isEmpty(filePath)) {
            SensitiveApi.deleteFile(new File(filePath));
        }
        PapmUtils.saveCrashRecord(2, timestamp, stackKey);
    }

}
