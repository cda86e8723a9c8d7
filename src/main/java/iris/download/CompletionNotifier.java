package iris.download;

import app.download.iris.DownloadResponse;

/**
 * Builds the response and hands it to the caller's listener as a completion; DownloadStartTask
 * uses it to deliver a start failure on a network thread.
 */
public final class CompletionNotifier implements Runnable {
    public final CallerTask caller;
    public final DownloadResponse.Builder result;

    @Override
    public final void run() {
        this.caller.progress.onCompleted(this.result.build());
    }

    public CompletionNotifier(CallerTask caller, DownloadResponse.Builder result) {
        this.caller = caller;
        this.result = result;
    }
}
