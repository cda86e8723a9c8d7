/*
 * Handles the result of uploading one caught-exception report. A failure only logs, so the file at
 * filePath stays on disk. A success records type 3 with the current time and key, then deletes the
 * file.
 */
package com.valdanor.pinduoduo.crash.plugin;

import java.io.File;

import com.valdanor.pinduoduo.crash.callback.UploadCallback;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class CaughtExceptionUploadCallback implements UploadCallback {
    public final String message;
    public final String key;
    public final String filePath;

    public CaughtExceptionUploadCallback(String message, String key, String filePath) {
        this.message = message;
        this.key = key;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // message and errorMsg are appended with no separator between them.
        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "upload caught exception failed" + message + errorMsg);
    }

    @Override
    public void onSuccess() {
        PapmUtils.logInfo("Papm.Crash.WrongProcessor", "upload caught exception success" + message);
        PapmUtils.saveCrashRecord(3, CrashPluginHelper.currentTime(), key);
        SensitiveApi.deleteFile(new File(filePath));
    }
}
