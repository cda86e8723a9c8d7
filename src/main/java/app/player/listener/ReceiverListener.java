/*
 * Empty interface; the error handler casts the controller's one to CallbackWrapper.
 */
package app.player.listener;

public interface ReceiverListener {
}
