/*
 * Declares the full set of callbacks a download reports to, each receiving the DownloadTask it
 * concerns. Whole-task events (start, where the data starts from, a trial connection, end) sit
 * alongside per-block events that carry a block index annotated as zero or more. Byte counts and
 * content lengths are also annotated as never negative.
 */
package download.listener;

import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.core.breakpoint.BreakpointInfo;

import java.util.List;
import java.util.Map;

public interface DownloadListener {
    void taskStart(@NonNull DownloadTask task);

    /**
     * Here, unlike in BasicDownloadListener, the cause is annotated non-null.
     */
    void downloadFromBeginning(@NonNull DownloadTask task,
                               @NonNull BreakpointInfo info,
                               @NonNull ResumeFailedCause cause);

    void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info);

    void connectTrialStart(@NonNull DownloadTask task,
                           @NonNull Map<String, List<String>> requestHeaderFields);

    /**
     * responseMessage has no nullness annotation, unlike the header map, so implementations should
     * not assume it is non-null.
     */
    void connectTrialEnd(@NonNull DownloadTask task,
                         int responseCode,
                         String responseMessage,
                         @NonNull Map<String, List<String>> responseHeaderFields);

    void connectStart(@NonNull DownloadTask task,
                      @IntRange(from = 0) int blockIndex,
                      @NonNull Map<String, List<String>> requestHeaderFields);

    void connectEnd(@NonNull DownloadTask task,
                    @IntRange(from = 0) int blockIndex,
                    int responseCode,
                    @NonNull Map<String, List<String>> responseHeaderFields);

    void fetchStart(@NonNull DownloadTask task,
                    @IntRange(from = 0) int blockIndex,
                    @IntRange(from = 0) long contentLength);

    /**
     * increaseBytes is annotated as zero or more, so a progress call may report no new bytes.
     */
    void fetchProgress(@NonNull DownloadTask task,
                       @IntRange(from = 0) int blockIndex,
                       @IntRange(from = 0) long increaseBytes);

    void fetchEnd(@NonNull DownloadTask task,
                  @IntRange(from = 0) int blockIndex,
                  @IntRange(from = 0) long contentLength);

    /**
     * realCause is nullable, so an end cause can arrive without an underlying exception.
     */
    void taskEnd(@NonNull DownloadTask task,
                 @NonNull EndCause cause,
                 @Nullable Exception realCause);
}
