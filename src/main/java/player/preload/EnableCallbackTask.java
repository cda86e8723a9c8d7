/*
 * Applies a request to turn the preloader's preload callback on or off. When there is no preloader
 * yet, or the preloader rejects the change, the flag is stored on the manager as 1 or 0.
 * InitPreloaderTask can then replay it.
 */
package player.preload;

import com.media.tronplayer.preload.TronPreloader;

public final class EnableCallbackTask implements Runnable {
    public final PlayerPreloadManager manager;
    public final boolean enable;

    @Override
    public final void run() {
        PlayerPreloadManager manager = this.manager;
        // Stored as 1 or 0 because preloadCallbackState uses -1 to mean no request is pending.
        int enable = this.enable ? 1 : 0;
        TronPreloader preloader = manager.preloader;
        // Remember the request when it could not be applied to the preloader
        if (preloader == null || !preloader.setEnablePreloadCallback(enable != 0)) {
            manager.preloadCallbackState = enable;
        }
    }

    public EnableCallbackTask(PlayerPreloadManager playerPreloadManager, boolean enable) {
        this.manager = playerPreloadManager;
        this.enable = enable;
    }
}
