package player.event2;

/**
 * Marker interface with no members, accepted by attachMarker.
 */
public interface PlayerMarker {

}
