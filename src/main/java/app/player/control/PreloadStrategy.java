/*
 * Preload strategy contract with no members; DefaultPreloadStrategy is the implementation shown.
 */
package app.player.control;

public interface PreloadStrategy {

}
