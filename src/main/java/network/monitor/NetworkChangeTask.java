/*
 * Handles a connectivity event for a NetworkState. It keeps the previous connectivity and type
 * atomics, replaces them with freshly queried values, logs old and new, and reschedules the cache
 * refresh. It then returns early when both values are unchanged.
 */
package network.monitor;

import com.valdanor.core.log.Logger;

import network.util.CollectSkipList;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class NetworkChangeTask implements Runnable {
    public final NetworkState monitor;

    @Override // java.lang.Runnable
    public final void run() {
        NetworkState networkState = this.monitor;
        // These references keep the old values because the fields are reassigned, not modified.
        AtomicBoolean oldConnected = networkState.connected;
        AtomicInteger oldType = networkState.networkType;
        networkState.connected = new AtomicBoolean(CollectSkipList.isNetworkConnected());
        networkState.networkType = new AtomicInteger(CollectSkipList.getNetType());
        Logger.i("NetworkUtils.InternalNetworkChangeListener", "onNetwork changed, type: " + networkState.networkType + " isConnected: " + networkState.connected + " lastType:" + oldType + " wasConnected:" + oldConnected);
        boolean connected = networkState.connected.get();
        boolean foreground = NetworkCacheRefreshUtil.isForeground;
        Logger.i("NetworkUtils.NetworkCacheRefreshUtil", "onNetworkChanged " + connected);
        NetworkCacheRefreshUtil.refreshNetworkCache();
        AtomicBoolean newConnected = networkState.connected;
        // Nothing more to do when neither connectivity nor network type changed
        if (oldConnected != null && newConnected != null && oldConnected.get() == newConnected.get()) {
            AtomicInteger newType = networkState.networkType;
            // Example: old connected=false with type 1, new connected=true with type 1, skips this
            // block because connectivity differs. If either old atomic was null, as before
            // initialization, the event also counts as a change.
            if (oldType != null && newType != null && oldType.get() == newType.get()) {
                return;
            }
        }
        if (networkState.connected.get()) {
            networkState.networkType.get();
        }
        Objects.requireNonNull((NetworkMonitor) networkState.listener);
    }

    public NetworkChangeTask(NetworkState monitor) {
        this.monitor = monitor;
    }
}
