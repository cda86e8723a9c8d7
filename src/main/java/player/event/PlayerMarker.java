/*
 * Empty marker type handed to listeners through attachMarker; it declares no methods.
 */
package player.event;

public interface PlayerMarker {

}
