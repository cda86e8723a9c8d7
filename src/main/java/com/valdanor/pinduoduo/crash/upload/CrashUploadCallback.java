/*
 * Reacts to the outcome of a crash report upload for the service that started it. Both outcomes
 * end with the service's exitProcess call, and a success first deletes the uploaded crash file and
 * saves a crash record.
 */
package com.valdanor.pinduoduo.crash.upload;

import com.valdanor.pinduoduo.apm.crash.service.CrashReportIntentService;
import com.valdanor.pinduoduo.crash.callback.UploadCallback;

import app.obtedor.util.PapmUtils;

import java.io.File;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class CrashUploadCallback implements UploadCallback {

    public final CrashReportIntentService service;
    public final File crashFile;
    public final long crashTime;
    public final String extraInfo;

    public CrashUploadCallback(CrashReportIntentService service, File crashFile, long crashTime, String extraInfo) {
        this.service = service;
        this.crashFile = crashFile;
        this.crashTime = crashTime;
        this.extraInfo = extraInfo;
    }


    @Override
    public void onFailure(int errCode, String msg) {
        PapmUtils.logInfo("Papm.Crash.Report.Service", "upload java crash failed " + msg);
        // The crash file is kept on failure, because only onSuccess deletes it.
        service.exitProcess();
    }

    @Override
    public void onSuccess() {
        PapmUtils.logInfo("Papm.Crash.Report.Service", "upload crash success");
        if (crashFile != null) {
            SensitiveApi.deleteFile(crashFile);
        }
        // This runs before exitProcess so that the record is saved while the process is still
        // alive.
        PapmUtils.saveCrashRecord(1, crashTime,extraInfo);
        service.exitProcess();
    }

}
