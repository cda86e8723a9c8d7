package app.iris.util;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import download.core.IrisLog;

/**
 * Forwards IrisLog output to Logger at the matching level; the constructor of DownloadManager
 * installs it as IrisLog.logSink.
 */
public class IrisLogSink implements IrisLog.LogSink {
    @Override
    public void logError(@NonNull String str, @NonNull String str2, @NonNull Exception exc) {
        Logger.e(str, str2, exc);
    }

    @Override
    public void logDebug(@NonNull String str, @NonNull String str2) {
        Logger.d(str, str2);
    }

    @Override
    public void logInfo(@NonNull String str, @NonNull String str2) {
        Logger.i(str, str2);
    }

    @Override
    public void logWarn(@NonNull String str, @NonNull String str2) {
        Logger.w(str, str2);
    }
}
