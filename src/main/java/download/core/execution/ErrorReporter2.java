package download.core.execution;

import androidx.annotation.NonNull;

import download.core.IrisLog;

/**
 * Where the downloader reports the faults it recovers from.
 */
public class ErrorReporter2 {

    public void report(@NonNull String tag, @NonNull String message) {
        IrisLog.warn(tag, message);
    }
}
