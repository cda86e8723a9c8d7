package download.core.execution;

import androidx.annotation.NonNull;

import download.core.IrisLog;

/**
 * Where the downloader reports the faults it recovers from.
 */
public class DownloadErrorReporter {

    public void report(@NonNull String tag, @NonNull String message) {
        // This only logs a warning. Nothing is thrown back to the caller.
        IrisLog.warn(tag, message);
    }
}
