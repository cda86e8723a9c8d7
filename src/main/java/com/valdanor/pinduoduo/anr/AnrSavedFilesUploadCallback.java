/*
 * Handles the result of uploading an ANR report that was already saved to a file. On success it
 * deletes that file and stores a crash record with the report's timestamp and stack key. On
 * failure with code 413 it empties the pageLog and logcat fields of the first catonItems entry's
 * catonSceneBase. It then deletes the old file and saves the smaller report again under the same
 * timestamp.
 */
package com.valdanor.pinduoduo.anr;

import android.util.Log;

import com.valdanor.pinduoduo.crash.callback.UploadCallback;

import java.io.File;

import org.json.JSONObject;

import app.obtedor.util.PapmUtils;
import app.util.StringHelper;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class AnrSavedFilesUploadCallback implements UploadCallback {
    public final File savedFile;
    public final JSONObject reportJson;
    public final long timestamp;
    public final String stackKey;

    public AnrSavedFilesUploadCallback(File savedFile, long timestamp, String stackKey, JSONObject reportJson) {
        this.savedFile = savedFile;
        this.timestamp = timestamp;
        this.stackKey = stackKey;
        this.reportJson = reportJson;
    }

    @Override
    public void onFailure(int code, String msg) {
        PapmUtils.logInfo("Papm.Anr.Uploader", StringHelper.builderFrom("upload saved files failed： ")
                .append(savedFile.getName()).toString());

        // Any other failure code only logs the failure and keeps the saved file for a later
        // attempt.
        if (code == 413) {
            try {
                // opt calls return null for a missing level, so the next call in the chain throws
                // a NullPointerException; the catch below logs it, and the saved file is neither
                // deleted nor rewritten.
                JSONObject sceneBase = reportJson.optJSONObject("content").
                        optJSONArray("catonItems").
                        optJSONObject(0).
                        optJSONObject("catonSceneBase");
                sceneBase.put("pageLog", "");
                sceneBase.put("logcat", "");
                // The old file is deleted first and the trimmed report is written afterwards.
                SensitiveApi.deleteFile(savedFile);
                AnrUploader.saveAnrInfoToFile(reportJson, timestamp);
            } catch (Throwable t) {
                PapmUtils.logInfo("Papm.Anr.Uploader", Log.getStackTraceString(t));
            }
        }
    }

    @Override
    public void onSuccess() {
        PapmUtils.logInfo("Papm.Anr.Uploader", StringHelper.builderFrom("upload saved files success: ").append(savedFile.getName()).toString());
        SensitiveApi.deleteFile(savedFile);
        // The crash record is stored only after the file is deleted, using the timestamp and stack
        // key given to the constructor.
        PapmUtils.saveCrashRecord(2, timestamp, stackKey);
    }
}
