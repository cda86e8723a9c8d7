/*
 * Maps URLs to connection texts, holding 60 and evicting the least recently used.
 */
package app.cdn.monitor;

import android.util.LruCache;

public class ConnectionInfoCache {

    public static final LruCache<String, String> connectionCache = new LruCache<>(60);
}
