/*
 * Singleton of network helpers. Change notifications and the connected check delegate to
 * CollectSkipList, while isNetworkAvailable asks the platform ConnectivityManager using AppShell's
 * context.
 */
package app.shell;

import app.obtedor.util.PapmUtils;

public class NetworkShell {

    public static volatile NetworkShell instance;

    public static NetworkShell getInstance() {
        if (instance == null)
            synchronized (NetworkShell.class) {
                if (instance == null) {
                    instance = new NetworkShell();
                }
            }
        return instance;
    }

    public final void reportMissingImpl() {
        PapmUtils.reportTrackError("error_interface_no_impl");
        LoggerShell.getInstance().logInfo("NetworkUtilsShell", "no impl");
    }

    public final void ensureService() {
    }

    /**
     * Tells the host of each change of the device's network.
     */
    public final void registerNetworkChange(TrackerHost host) {
        // The method reference binds host at registration, so each later change calls
        // onNetworkChanged on that same host object.
        network.util.CollectSkipList.registerListener(host::onNetworkChanged);
    }

    /** Whether the device has an active network at all. */
    public final boolean isNetworkAvailable() {
        // Goes through AppShell, which may build its AppService here; with no context or no
        // connectivity service, the answer is false.
        android.content.Context context = AppShell.getInstance().getContext();
        android.net.ConnectivityManager manager = context == null ? null
                : (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only the presence of an active network is checked, not whether it is connected.
        return manager != null && manager.getActiveNetworkInfo() != null;
    }

    /** Whether the active network reaches the internet. */
    public final boolean isNetworkConnected() {
        return network.util.CollectSkipList.isNetworkConnected();
    }
}
