/*
 * Seeds a NetworkState with the current connectivity flag and network type, logs them, and
 * schedules the delayed network-cache refresh. NetworkMonitor submits it to the Network pool
 * during registration, so the state's fields stay null until this runs.
 */
package network.monitor;

import com.valdanor.core.log.Logger;

import network.util.CollectSkipList;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class InitNetworkTask implements Runnable {
    public final NetworkState monitor;

    @Override // java.lang.Runnable
    public final void run() {
        NetworkState networkState = this.monitor;
        Objects.requireNonNull(networkState);
        // New atomics are assigned rather than updated in place. Because of this,
        // NetworkChangeTask can keep the previous objects and compare old values against new.
        networkState.connected = new AtomicBoolean(CollectSkipList.isNetworkConnected());
        networkState.networkType = new AtomicInteger(CollectSkipList.getNetType());
        boolean connected = networkState.connected.get();
        boolean foreground = NetworkCacheRefreshUtil.isForeground;
        Logger.i("NetworkUtils.NetworkCacheRefreshUtil", "onNetworkStart " + connected);
        NetworkCacheRefreshUtil.refreshNetworkCache();
        Logger.i("NetworkUtils.InternalNetworkChangeListener", "init network info,isConnected:" + networkState.connected + ",networkType:" + networkState.networkType);
    }

    public InitNetworkTask(NetworkState monitor) {
        this.monitor = monitor;
    }
}
