/*
 * Empty marker interface, implemented by ViewStateHandler.
 */
package app.video.render.state;

public interface ViewStateMarker {

}
