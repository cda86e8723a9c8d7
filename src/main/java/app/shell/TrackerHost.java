package app.shell;

/**
 * Told when the device's network changes, so that state kept per network is reset; hosts that
 * keep none leave it as it is.
 */
public interface TrackerHost {
    default void onNetworkChanged() {
    }
}
