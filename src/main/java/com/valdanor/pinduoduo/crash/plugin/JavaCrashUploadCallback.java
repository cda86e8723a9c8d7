/*
 * Handles the upload result for a saved Java or native crash file. A success deletes the file and
 * records type 1 with its crash time and tag. An HTTP 413 response shrinks the stored JSON and
 * saves it again.
 */
package com.valdanor.pinduoduo.crash.plugin;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.valdanor.pinduoduo.crash.callback.UploadCallback;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class JavaCrashUploadCallback implements UploadCallback {
    public final File crashFile;
    public final long crashTime;
    public final String crashTag;
    public final JSONObject crashJson;

    public JavaCrashUploadCallback(File crashFile, long crashTime, String crashTag, JSONObject crashJson) {
        this.crashFile = crashFile;
        this.crashTime = crashTime;
        this.crashTag = crashTag;
        this.crashJson = crashJson;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        PapmUtils.logInfo("Papm.Crash.Processor", "upload saved files failed\uff1a " + crashFile.getName());
        // Other error codes only log, leaving the file in place.
        if (errorCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
            try {
                // 清空体积较大的字段后重新保存
                JSONObject contentObj = crashJson.optJSONObject("content");
                JSONObject crashInfoObj = contentObj.optJSONObject("crashInfoBase");
                crashInfoObj.put("logcat", "");
                crashInfoObj.put("pageLog", "");

                JSONObject appOther = contentObj.optJSONObject("appBase").optJSONObject("otherData");
                if (appOther.has("fdList")) {
                    appOther.put("fdList", "");
                }

                SensitiveApi.deleteFile(crashFile);
                // A file name starting with java is saved again as java; anything else is saved as
                // native.
                String crashType = crashFile.getName().startsWith("java") ? "java" : "native";
                CrashProcessor.saveCrashInfoToFile(crashJson, crashType, crashTime);
            } catch (Throwable t) {
                PapmUtils.logInfoWithThrowable("Papm.Crash.Processor", "HTTP_ENTITY_TOO_LARGE rewrite fail", t);
            }

        }
    }

    @Override
    public void onSuccess() {
        PapmUtils.logInfo("Papm.Crash.Processor", "upload saved files success: " + crashFile.getName());
        SensitiveApi.deleteFile(crashFile);
        PapmUtils.saveCrashRecord(1, crashTime, crashTag);
    }
}
