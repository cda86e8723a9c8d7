/*
 * Guards a wrapped task so it runs only when the manager holds a preloader. Otherwise it logs an
 * error and drops the task, so queued work never calls a null preloader.
 */
package player.preload;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class InitCheckTask implements Runnable {
    public final PlayerPreloadManager manager;
    public final Runnable task;

    @Override
    public final void run() {
        if (manager.preloader == null) {
            PlayerLogger.e("PlayerPreloadManager", "TronPreloader", "tron preloader not inited");
        } else {
            task.run();
        }
    }

    public InitCheckTask(PlayerPreloadManager playerPreloadManager, Runnable runnable) {
        this.manager = playerPreloadManager;
        this.task = runnable;
    }
}
