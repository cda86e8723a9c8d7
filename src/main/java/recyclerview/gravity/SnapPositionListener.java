package recyclerview.gravity;

/**
 * The callback that will be notified when a snap change happens. Since using {@link GravityPagerSnapHelper} means that
 * only one item is snapped at a time, the snap position is set to that specific item's position.
 */
public interface SnapPositionListener {

    /**
     * Called when a snap change happened, with the position of the first or last completely visible item,
     * depending on the gravity. Not called when there is no such position.
     * @param position The position that has been snapped
     */
    void onSnapPosition(int position);
}
