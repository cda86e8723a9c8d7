package com.valdanor.pinduoduo.apm.crash.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.valdanor.pinduoduo.crash.plugin.CrashProcessor;
import com.valdanor.pinduoduo.crash.upload.CrashUploadCallback;
import com.valdanor.pinduoduo.papm.upload.ReportUploader;
import com.valdanor.pinduoduo.process.info.ProcessInfo;

import org.json.JSONObject;

import java.io.File;

import app.obtedor.util.PapmUtils;

/**
 * Runs in its own process (":report") after a crash: uploads the crash report that
 * CrashProcessor.startReportService named (its file, or the JSON sent along when the file could
 * not be read), then ends that process.
 */
public class CrashReportIntentService extends IntentService {
    private static final String TAG = "Papm.Crash.Report.Service";

    public CrashReportIntentService() {
        super("CrashReportIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action returns at once and leaves the process running.
        if (intent == null || !"papm.crash.service.action.crashReport".equals(intent.getAction())) {
            return;
        }
        ProcessInfo crashIntent = intent.getParcelableExtra("crashIntent");
        File crashFile = crashIntent == null || TextUtils.isEmpty(crashIntent.name) ? null : new File(crashIntent.name);
        // The file comes first; the JSON extra is used only when no file is named, it does not
        // exist, or reading it gave null.
        JSONObject crashInfo = crashFile != null && crashFile.exists() ? CrashProcessor.readCrashFile(crashFile) : null;
        if (crashInfo == null && intent.getBooleanExtra("hasCrashInfo", false)) {
            try {
                // A null or malformed extra throws here and is only logged, so crashInfo stays
                // null.
                crashInfo = new JSONObject(intent.getStringExtra("crashInfo"));
            } catch (Exception e) {
                PapmUtils.logInfoWithThrowable(TAG, "crashInfo unreadable", e);
            }
        }
        if (crashInfo == null) {
            PapmUtils.logInfo(TAG, "no crash info, return.");
            exitProcess();
            return;
        }
        JSONObject content = crashInfo.optJSONObject("content");
        JSONObject crashInfoBase = content == null ? null : content.optJSONObject("crashInfoBase");
        JSONObject appBase = content == null ? null : content.optJSONObject("appBase");
        JSONObject otherData = appBase == null ? null : appBase.optJSONObject("otherData");
        // Scaled by 1000, e.g. 5 becomes 5000; a missing content or crashInfoBase gives 0.
        long crashTime = crashInfoBase == null ? 0 : crashInfoBase.optLong("crashTime") * 1000;
        String stackMd5 = otherData == null ? "" : otherData.optString("crashStackMd5");
        // exitProcess is not called on this path; the callback gets this service.
        ReportUploader.uploadQuickReport(crashInfo, new CrashUploadCallback(this, crashFile, crashTime, stackMd5), true);
    }

    /** The report process has done its one job. */
    public void exitProcess() {
        stopSelf();
        // Ends the whole ":report" process, not just this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
