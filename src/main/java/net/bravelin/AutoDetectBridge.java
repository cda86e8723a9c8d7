/*
 * Receives connectivity callbacks from the auto-detect notifier, logs each one and passes it on to
 * every non-null observer in the registry's list. A connection-type change also refreshes the
 * cached network state, runs a change task on the Network thread pool and schedules a delayed
 * listener notification through the shared monitor state, all before the fan-out. Each fan-out
 * runs synchronously on the calling thread while holding this bridge's lock.
 */
package net.bravelin;

import com.valdanor.basiccomponent.connectivity.autodetect.NetworkChangeNotifierAutoDetect;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import network.monitor.NetworkChangeTask;
import network.monitor.NetworkMonitor;
import network.monitor.NetworkState;
import network.monitor.NotifyListenersTask;
import network.util.NetworkInfoFuture;

import java.util.Arrays;
import java.util.Iterator;

public class AutoDetectBridge implements NetworkChangeNotifierAutoDetect.Observer {

    /**
     * Supplies the observers list that every callback forwards to.
     */
    public final NetworkChangeDetector registry;
    /**
     * Shared state holding the listener and the reusable refresh task.
     */
    public final NetworkState monitor;

    public AutoDetectBridge(NetworkChangeDetector registry, NetworkState monitor) {
        this.registry = registry;
        this.monitor = monitor;
    }

    @Override
    public void onConnectionTypeChanged(int newConnectionType, NetworkChangeNotifierAutoDetect.NetworkSnapshot networkInformation) {
        Logger.i("NetworkUtils.ObserverManager", "onConnectionTypeChanged, newConnectionType:" + newConnectionType);
        if (networkInformation != null) {
            // Recomputed from the snapshot on each type change; a null snapshot clears the cache
            // instead of keeping stale data.
            NetworkInfoFuture.cachedState = NetworkInfoFuture.fetchNetworkState(networkInformation);
        } else {
            NetworkInfoFuture.cachedState = null;
        }
        "network_changed".equals("network_changed");
        // The stored listener must be a NetworkMonitor, or this cast throws before anything is
        // scheduled.
        NetworkMonitor networkMonitor = (NetworkMonitor) monitor.listener;
        ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
        ThreadBiz biz = ThreadBiz.Network;
        NetworkChangeTask changeTask = new NetworkChangeTask(monitor);
        // Runs off the calling thread, so the change task may still be running when the observers
        // below are called.
        threadPool.delegate.executeReserved(biz, "NetworkMonitor#onNetworkChanged", changeTask);
        ThreadHandler handler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(biz);
        // Created once and kept on the monitor, because removeCallbacks matches only the very same
        // Runnable instance.
        if (monitor.refreshTask == null) {
            monitor.refreshTask = new NotifyListenersTask(networkMonitor);
        }
        Runnable notifyTask = monitor.refreshTask;
        // Drops an earlier post of the task that is still pending, if this handler holds one.
        handler.handler.removeCallbacks(notifyTask);
        ThreadHandler delayHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(biz);
        if (monitor.refreshTask == null) {
            monitor.refreshTask = new NotifyListenersTask(networkMonitor);
        }
        // Together with the removal above, and when both lookups return the same handler, a burst
        // of changes yields one notification: changes at 0 ms and 200 ms cancel the first post,
        // and the listeners are notified once, at about 700 ms.
        delayHandler.postDelayed(monitor.refreshTask, 500L);
        // Locks this bridge, not the list; the list is copy-on-write, so the iterator walks a
        // snapshot and observers added or removed during the loop do not disturb it.
        synchronized (this) {
            if (!registry.observers.isEmpty()) {
                Iterator iterator = registry.observers.iterator();

                while (iterator.hasNext()) {
                    NetworkChangeNotifierAutoDetect.Observer observer = (NetworkChangeNotifierAutoDetect.Observer) iterator.next();
                    // Null entries are skipped so that one of them does not stop the whole
                    // fan-out.
                    if (observer != null) {
                        observer.onConnectionTypeChanged(newConnectionType, networkInformation);
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkSoonToDisconnect(long netId) {
        Logger.i("NetworkUtils.ObserverManager", "onNetworkSoonToDisconnect, netId:" + netId);
        synchronized (this) {
            if (!registry.observers.isEmpty()) {
                Iterator iterator = registry.observers.iterator();

                while (iterator.hasNext()) {
                    NetworkChangeNotifierAutoDetect.Observer observer = (NetworkChangeNotifierAutoDetect.Observer) iterator.next();
                    if (observer != null) {
                        observer.onNetworkSoonToDisconnect(netId);
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkConnect(long netId, int connectionType) {
        Logger.i("NetworkUtils.ObserverManager", "onNetworkConnect, netId:" + netId + ", connectionType:" + connectionType);
        synchronized (this) {
            if (!registry.observers.isEmpty()) {
                Iterator iterator = registry.observers.iterator();

                while (iterator.hasNext()) {
                    NetworkChangeNotifierAutoDetect.Observer observer = (NetworkChangeNotifierAutoDetect.Observer) iterator.next();
                    if (observer != null) {
                        observer.onNetworkConnect(netId, connectionType);
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionSubtypeChanged(int newConnectionSubtype) {
        Logger.i("NetworkUtils.ObserverManager", "onConnectionSubtypeChanged, newConnectionSubtype:" + newConnectionSubtype);
        synchronized (this) {
            if (!registry.observers.isEmpty()) {
                Iterator iterator = registry.observers.iterator();

                while (iterator.hasNext()) {
                    NetworkChangeNotifierAutoDetect.Observer observer = (NetworkChangeNotifierAutoDetect.Observer) iterator.next();
                    if (observer != null) {
                        observer.onConnectionSubtypeChanged(newConnectionSubtype);
                    }
                }
            }
        }
    }

    @Override
    public void purgeActiveNetworkList(long[] netIds) {
        // Arrays.toString prints the ids, or "null" for a null array, which is then passed on as
        // it is.
        Logger.i("NetworkUtils.ObserverManager", "purgeActiveNetworkList, activeNetIds:" + Arrays.toString(netIds));
        synchronized (this) {
            if (!registry.observers.isEmpty()) {
                Iterator iterator = registry.observers.iterator();

                while (iterator.hasNext()) {
                    NetworkChangeNotifierAutoDetect.Observer observer = (NetworkChangeNotifierAutoDetect.Observer) iterator.next();
                    if (observer != null) {
                        observer.purgeActiveNetworkList(netIds);
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkDisconnect(long netId) {
        Logger.i("NetworkUtils.ObserverManager", "onNetworkDisconnect, netId:" + netId);
        synchronized (this) {
            if (!registry.observers.isEmpty()) {
                Iterator iterator = registry.observers.iterator();

                while (iterator.hasNext()) {
                    NetworkChangeNotifierAutoDetect.Observer observer = (NetworkChangeNotifierAutoDetect.Observer) iterator.next();
                    if (observer != null) {
                        observer.onNetworkDisconnect(netId);
                    }
                }
            }
        }
    }
}
