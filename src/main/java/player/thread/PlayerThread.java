/*
 * Marker interface implemented by PlayerThreadImpl; it declares no methods.
 */
package player.thread;

public interface PlayerThread {
}
