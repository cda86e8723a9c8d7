/*
 * Holds the listener registry it is built with; the dispatch visitors accept it as a constructor
 * argument.
 */
package player.event;

public final class PlayerEventDispatcher implements PlayerEvent {
    public static final String TAG = "e";
    public ListenerRegistry listener;

    public PlayerEventDispatcher(ListenerRegistry listener) {
        this.listener = listener;
    }
}
