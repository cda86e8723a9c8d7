package app.shell;

/**
 * Told when the device's network changes, so that state kept per network is reset.
 */
public interface TrackerHost {
    void onNetworkChanged();
}
