/*
 * Handles the upload result for a saved crash file. A success deletes it and records type 3 with
 * its timestamp and type. An HTTP 413 response rewrites the file, and other failures only log.
 */
package com.valdanor.pinduoduo.crash.plugin;

import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.valdanor.pinduoduo.crash.callback.UploadCallback;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class SavedFilesUploadCallback implements UploadCallback {
    public final File file;
    public final long timestamp;
    public final String type;
    public final JSONObject crashInfoJson;
    public final JSONObject logJson;

    public SavedFilesUploadCallback(File file, long timestamp, String type, JSONObject crashInfoJson, JSONObject logJson) {
        this.file = file;
        this.timestamp = timestamp;
        this.type = type;
        this.crashInfoJson = crashInfoJson;
        this.logJson = logJson;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "upload saved files failed\uff1a " + file.getName());
        if (errorCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
            try {
                // 清空体积较大的字段后重新保存
                JSONObject crashInfoObj = crashInfoJson.optJSONObject("crashInfoBase");
                if (crashInfoObj != null) {
                    crashInfoObj.put("logcat", "");
                    crashInfoObj.put("pageLog", "");
                }
                // The old file is deleted before the write. An exception from either step is
                // logged as a stack trace string.
                SensitiveApi.deleteFile(file);
                PapmUtils.writeCrashObjectToFile(logJson, timestamp);
            } catch (Throwable t) {
                PapmUtils.logInfo("Papm.Crash.WrongProcessor", Log.getStackTraceString(t));
            }
        }
    }

    @Override
    public void onSuccess() {
        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "upload saved files success: " + file.getName());
        SensitiveApi.deleteFile(file);
        PapmUtils.saveCrashRecord(3, timestamp, type);
    }
}
