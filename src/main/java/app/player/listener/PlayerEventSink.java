/*
 * Empty interface with no methods, used as a nullable parameter type.
 */
package app.player.listener;

public interface PlayerEventSink {
}
