/*
 * Returns the preloader's isUsedByPreloader answer for one URL, boxed as the Callable's Object
 * result.
 */
package player.preload;

import java.util.concurrent.Callable;

public final class UsedByPreloaderTask implements Callable {
    public final PlayerPreloadManager manager;
    public final String url;

    @Override
    public final Object call() {
        return manager.preloader.isUsedByPreloader(url);
    }

    public UsedByPreloaderTask(PlayerPreloadManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }
}
