package network.util;

import com.valdanor.core.log.Logger;

public class NetworkCache {
    public static NetworkState cache = new NetworkState();
    public static boolean initialized = false;

    /**
     * Logs when the cached state is read before it has been filled.
     */
    public static void warnIfNotInit(String subTag) {
        if (!initialized) {
            Logger.i("NetworkUtils.NetworkCacheUtils", "%s from NetworkCacheUtils but cache not init", subTag);
        }
    }
}
