/*
 * Exposes the current network state, read differently by thread. The main thread gets the last
 * published NetworkCache snapshot and a log line if none exists yet. Other threads use
 * NetworkInfoFuture.getInstance(), which queries the system on first use. Loading the class
 * registers the network monitor.
 */
package network.util;

import android.os.Looper;

import com.valdanor.core.log.Logger;

import net.bravelin.NetworkChangeCallback;
import network.monitor.NetworkMonitor;

public class CollectSkipList {
    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant, and
     * reading it from another class runs this initializer.
     */
    public static final int value;

    static {
        value = 0;
        NetworkMonitor.getInstance().register();
    }

    public static String getNetTypeName() {
        if (isMainThread()) {
            NetworkCache.warnIfNotInit("getNetTypeString");
            return NetworkCache.cache.typeName;
        }
        return NetworkInfoFuture.getInstance().typeName;
    }

    public static int getNetType() {
        if (isMainThread()) {
            NetworkCache.warnIfNotInit("getNetWorkType");
            return NetworkCache.cache.type;
        }
        return NetworkInfoFuture.getInstance().type;
    }

    public static int getStatisticsNetType() {
        if (isMainThread()) {
            NetworkCache.warnIfNotInit("getStatisticsNetType");
            return NetworkCache.cache.statisticsType;
        }
        return NetworkInfoFuture.getInstance().statisticsType;
    }

    public static boolean isNetworkConnected() {
        if (isMainThread()) {
            NetworkCache.warnIfNotInit("isConnected");
            return NetworkCache.cache.connected;
        }
        return NetworkInfoFuture.getInstance().connected;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void registerListener(NetworkChangeCallback listener) {
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        monitor.register();
        // The check and the add share the monitor's lock, so a duplicate callback is logged and
        // dropped rather than added again.
        synchronized (monitor) {
            if (monitor.listeners.contains(listener)) {
                Logger.i("NetworkUtils.NetworkMonitor", "register listener again, return");
            } else {
                monitor.listeners.add(listener);
            }
        }
    }
}
