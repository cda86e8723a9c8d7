/*
 * Empty marker type; AudioEngineProxy holds one as the target for start events.
 */
package app.player.engine;

public interface AudioStartListener {
}
