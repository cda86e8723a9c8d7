package app.player.engine;

import android.os.Bundle;

/**
 * The error path taken when a URL refresh on HTTP 403 does not come back: the error goes to the
 * controller's listeners as it would have without the refresh.
 */
public class ErrorFallbackTask implements Runnable {
    public final InnerPlayController controller;
    public final int errorCode;
    public final Bundle extra;

    public ErrorFallbackTask(InnerPlayController controller, int errorCode, Bundle extra) {
        this.controller = controller;
        this.errorCode = errorCode;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Passes the error code and extras on unchanged, so listeners see the same error they
        // would have seen without the refresh.
        InnerPlayController.notifyErrorListeners(controller, errorCode, extra);
    }
}
