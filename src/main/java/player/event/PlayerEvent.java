/*
 * Marker interface with no methods, implemented by PlayerEventDispatcher.
 */
package player.event;

public interface PlayerEvent {
}
