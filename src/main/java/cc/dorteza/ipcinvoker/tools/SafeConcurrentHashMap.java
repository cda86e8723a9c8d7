package cc.dorteza.ipcinvoker.tools;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A ConcurrentHashMap that takes null keys and values quietly: a get of null finds nothing, and a
 * put with a null key or value stores nothing.
 */
public class SafeConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
    @Override
    public V get(Object key) {
        // ConcurrentHashMap itself throws NullPointerException on a null key; here a null key is
        // simply a miss.
        return key == null ? null : super.get(key);
    }

    @Override
    public V put(K key, V value) {
        // A skipped put returns null, the same as a put that replaced nothing.
        return key == null || value == null ? null : super.put(key, value);
    }
}
