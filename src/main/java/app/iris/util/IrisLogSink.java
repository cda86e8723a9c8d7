/*
 * Forwards the downloader's IrisLog output to the app Logger, one method per level, with each tag
 * and message unchanged; DownloadManager's constructor installs it as IrisLog.logSink.
 */
package app.iris.util;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import download.core.IrisLog;

public class IrisLogSink implements IrisLog.LogSink {
    @Override
    public void logError(@NonNull String tag, @NonNull String msg, @NonNull Exception exception) {
        Logger.e(tag, msg, exception);
    }

    @Override
    public void logDebug(@NonNull String tag, @NonNull String msg) {
        Logger.d(tag, msg);
    }

    @Override
    public void logInfo(@NonNull String tag, @NonNull String msg) {
        Logger.i(tag, msg);
    }

    @Override
    public void logWarn(@NonNull String tag, @NonNull String msg) {
        Logger.w(tag, msg);
    }
}
