/*
 * Default preload strategy with no behaviour of its own; PreloadManager installs it.
 */
package app.player.control;

public class DefaultPreloadStrategy implements PreloadStrategy {

}
