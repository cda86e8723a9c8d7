/*
 * Keeps player listeners both by key and in insertion order, and notifies key listeners on each
 * addition. Iteration holds this instance's lock and then the synchronized list's, so visitors see
 * a list that other threads cannot change mid-walk.
 */
package player.event;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistryImpl implements ListenerRegistry {
    /**
     * mapping listenerKey -> listener
     */
    @NonNull
    public Map<String, PlayerListener> listenerMap;
    /**
     * listeners in insertion order
     */
    @NonNull
    public List<PlayerListener> listeners;

    @NonNull
    public List<KeyListener> keyListeners;

    public ListenerRegistryImpl() {
        listenerMap = new ConcurrentHashMap<>(16);
        listeners = Collections.synchronizedList(new ArrayList<>());
        keyListeners = new CopyOnWriteArrayList<>();
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        new CopyOnWriteArrayList<>();
    }

    public void forEachListener(ListenerVisitor visitor) {
        synchronized (this) {
            synchronized (listeners) {
                for (PlayerListener listener : listeners) {
                    visitor.visit(listener);
                }
            }
        }
    }

    public final void addListener(String key, PlayerListener impl) {
        // The cast requires every listener to extend BasePlayerListener; any other implementation
        // throws ClassCastException.
        BasePlayerListener listener = (BasePlayerListener) impl;
        // The key is set and onReady runs before the listener enters the map and list, so no
        // visitor reaches it unready.
        listener.key = key;
        listener.bindRegistry(this);
        listener.onReady();
        // A duplicate key replaces the map entry, but the list keeps both listeners.
        listenerMap.put(key, impl);
        listeners.add(impl);
        synchronized (this) {
            for (KeyListener keyListener : keyListeners) {
                keyListener.onAdded(key, impl);
            }
        }
    }

    public void removeKeyListener(KeyListener keyListener) {
        synchronized (this) {
            this.keyListeners.remove(keyListener);
        }
    }


}
