/*
 * Holds the shared refresh runnable and the foreground flag that the refresh and change tasks
 * read. refreshNetworkCache removes any pending post of that runnable from the Network background
 * handler before posting it again. As a result, repeated calls collapse into a single run 20
 * seconds after the latest call.
 */
package network.monitor;

import android.app.PddActivityThread;

import com.valdanor.pinduoduo.basekit.commonutil.AppUtils;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.Objects;

public class NetworkCacheRefreshUtil {
    public static Runnable refreshTask;
    /**
     * Evaluated once, when the class is initialized.
     */
    public static boolean isForeground = AppUtils.isAppOnForeground(PddActivityThread.getApplication());

    /** Reschedules the cache refresh task to run 20 seconds from now. */
    public static void refreshNetworkCache() {
        ThreadHandler backgroundHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getBackgroundHandler(ThreadBiz.Network);
        // The same runnable object is reused because removeCallbacks only removes posts of that
        // exact instance.
        if (refreshTask == null) {
            refreshTask = new NetworkCacheRefreshTask();
        }
        backgroundHandler.handler.removeCallbacks(refreshTask);
        if (refreshTask == null) {
            refreshTask = new NetworkCacheRefreshTask();
        }
        Runnable runnable = refreshTask;
        Objects.requireNonNull(NetworkMonitor.getInstance());
        backgroundHandler.postDelayed(runnable, 20000);
    }
}
