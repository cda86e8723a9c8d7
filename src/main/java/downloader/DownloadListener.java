package downloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;
import download.core.breakpoint.BreakpointInfo;
import download.listener.DownloadTask;

/**
 * What one caller hears of its download, step by step.
 */
public interface DownloadListener {

    void onTaskStart(@NonNull DownloadTask task);

    void onDownloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                                 @NonNull ResumeFailedCause cause);

    void onDownloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info);

    /**
     * The request headers of the trial connection, sent before any block connects.
     */
    void onConnectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaders);

    /**
     * statusLine has no nullness annotation, unlike the other arguments, so be ready for null.
     */
    void onResponseHeaders(@NonNull DownloadTask task, int responseCode, String statusLine,
                           @NonNull Map<String, List<String>> headers);

    /**
     * Here the int is named blockCount. The listener in download.listener names its counterpart
     * blockIndex.
     */
    void onConnectStart(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> headers);

    void onConnectEnd(@NonNull DownloadTask task, int blockCount, int responseCode,
                      @NonNull Map<String, List<String>> headers);

    /**
     * pendingMillis is passed as given; no range is declared for it.
     */
    void onRunning(@NonNull DownloadTask task, int blockCount, long pendingMillis);

    void onProgress(@NonNull DownloadTask task, int blockCount, long currentBytes);

    void onFetchEnd(@NonNull DownloadTask task, int blockCount, long contentLength);

    /**
     * cause is always given. realCause may be null.
     */
    void onTaskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause);
}
