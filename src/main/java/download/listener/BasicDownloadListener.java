package download.listener;

import calnetec.core.cause.EndCause;
import calnetec.core.cause.ResumeFailedCause;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.core.breakpoint.BreakpointInfo;

/**
 * A reduced set of callbacks. Unlike DownloadListener, the cause in downloadFromBeginning may be
 * null here, and task carries no annotation in taskStart or taskEnd.
 */
public interface BasicDownloadListener {
    void taskStart(DownloadTask task);

    void downloadFromBeginning(@NonNull final DownloadTask task,
                               @NonNull final BreakpointInfo info,
                               @Nullable final ResumeFailedCause cause);

    void downloadFromBreakpoint(@NonNull final DownloadTask task, @NonNull final BreakpointInfo info);

    void taskEnd(final DownloadTask task, final EndCause cause, @Nullable final Exception realCause);
}
