/*
 * Handles a remote command whose JSON payload asks for a log upload. Gson parses the payload into
 * XlogUploadCommand. Its comma-separated process names become the builder's exclude list, and
 * start and end are turned from seconds into milliseconds. A JsResponder is built and handed to
 * XlogUploadManager.uploadLogs. onCommand returns true in every case, including an empty payload,
 * a missing processNames field and a thrown exception.
 */
package com.valdanor.pinduoduo.xlog;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tencent.mars.xlog.PLog;
import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;
import com.valdanor.pinduoduo.commandcenter.CommandListener;
import com.valdanor.pinduoduo.xlog.upload.UploadContext;
import com.valdanor.pinduoduo.xlog.upload.JsResponder;

import java.util.Arrays;

public class XlogUploadCommandListener implements CommandListener {

    @Override
    public boolean onCommand(@NonNull BaseCommand command) {
        try {
            String payload = command.payload;
            PLog.i("XlogUploadCommandListener", "start xlog upload:" + payload);
            // An empty or missing payload is still reported as handled, but no upload starts.
            if (payload == null || payload.isEmpty()) {
                return true;
            }
            final XlogUploadCommand commandBean = new Gson().fromJson(payload, XlogUploadCommand.class);
            // processNames is required; a command without it is logged and dropped, even when the
            // other fields are set.
            if (commandBean != null && commandBean.processNames != null) {
                // "a,b" gives ["a","b"]; String.split drops trailing empty entries but keeps
                // spaces, so "a, b" yields " b".
                String[] excludes = commandBean.processNames.split(",");
                String reason = commandBean.taskId;
                UploadContext strategy = XlogUpload.uploadStrategy;
                JsResponder.Builder builder = new JsResponder.Builder(reason);
                builder.verbose = false;
                // Cleared first so only the command's names remain in the exclude list, whatever
                // the builder started with.
                builder.excludes.clear();
                builder.excludes.addAll(Arrays.asList(excludes));
                builder.deleteAfterUpload = commandBean.needWifi;
                // The command sends seconds; start=60 and end=120 become the range 60000 to 120000
                // milliseconds.
                builder.addDateRange(commandBean.start * 1000L, commandBean.end * 1000L);
                builder.compress = commandBean.ignoreSizeLimit;
                JsResponder request = new JsResponder(builder);
                XlogUploadManager.uploadLogs(request);
            } else {
                PLog.i("XlogUploadCommandListener", "parse command failed, command is null.");
            }
        } catch (Exception e) {
            // Also catches Gson's syntax errors, which are runtime exceptions, so a bad payload is
            // logged instead of propagating.
            PLog.i("XlogUploadCommandListener", "onProcessCommand error:" + e.getMessage());
        }
        return true;
    }

    @Keep
    public static class XlogUploadCommand {
        /**
         * start and end are in seconds; they are multiplied by 1000 where the range is built.
         */
        public long start;
        public long end;
        public boolean needWifi;
        public boolean ignoreSizeLimit;
        @Nullable
        public String processNames;
        @Nullable
        public String taskId;
    }
}
