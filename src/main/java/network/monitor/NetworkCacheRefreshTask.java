/*
 * Refresh step posted by NetworkCacheRefreshUtil. In the foreground it clears NetworkInfoFuture's
 * cached state, queries connectivity, and reposts itself, so it repeats every 20 seconds. In the
 * background it returns without reposting, which ends the cycle.
 */
package network.monitor;

import android.app.PddActivityThread;

import com.valdanor.core.log.Logger;

import network.util.NetworkInfoFuture;
import network.util.CollectSkipList;

public class NetworkCacheRefreshTask implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        if (!NetworkCacheRefreshUtil.isForeground) {
            Logger.i("NetworkUtils.NetworkCacheRefreshUtil", "don't refreshNetworkCache when app background");
            return;
        }
        PddActivityThread.getApplication();
        NetworkInfoFuture.cachedState = null;
        "network_changed".equals("at_intervals");
        CollectSkipList.isNetworkConnected();
        NetworkCacheRefreshUtil.refreshNetworkCache();
    }
}
