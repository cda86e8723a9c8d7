/*
 * Static register and unregister entry points for VisibilityListener; both bodies are empty.
 */
package app.video.api;

public final class ListenerRegistry {

    public static void register(VisibilityListener listener) {
    }

    public static void unregister(VisibilityListener listener) {
    }
}
