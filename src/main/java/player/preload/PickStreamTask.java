/*
 * Asks the manager's preloader for the stream in the list that best matches a target width and
 * height, given extra parameters. As a Callable it fits syncGetValue, which runs it on the
 * preloader executor and waits up to timeoutMs for the result.
 */
package player.preload;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class PickStreamTask implements Callable {
    public final PlayerPreloadManager manager;
    public final List streams;
    public final int width;
    public final int height;
    public final Map params;

    @Override
    public final Object call() {
        return manager.preloader.pickBestMatchStream(streams, width, height, params);
    }

    public PickStreamTask(PlayerPreloadManager manager, List streams, int width, int height, Map params) {
        this.manager = manager;
        this.streams = streams;
        this.width = width;
        this.height = height;
        this.params = params;
    }
}
