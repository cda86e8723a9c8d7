/*
 * Empty interface; the event mapper casts a non-null one to ListenerWrapper.
 */
package app.player.listener;

public interface ReceiverGroup {
}
