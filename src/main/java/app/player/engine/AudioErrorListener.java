/*
 * Empty marker type; AudioEngineProxy holds one as the target for engine errors.
 */
package app.player.engine;

public interface AudioErrorListener {
}
