/*
 * Collects one-shot boolean consumers and fires them together: each consumer gets the value passed
 * to dispatch, then the list is emptied, so later dispatches reach only consumers added
 * afterwards.
 */
package app.common;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BooleanCallbacks {

    /** Requests add themselves from their network threads, so the list is synchronized. */
    public static final List<Consumer<Boolean>> callbacks = Collections.synchronizedList(new ArrayList<>());

    public static String defaultTag = "";

    public static void dispatch(boolean hasStickyHeader) {
        // Locking the list itself keeps other threads from adding while it is iterated.
        synchronized (callbacks) {
            for (Consumer<Boolean> callback : callbacks) {
                if (callback != null) {
                    callback.accept(hasStickyHeader);
                }
            }
            callbacks.clear();
        }
    }
}
