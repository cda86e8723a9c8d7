/*
 * Delivers one network-change notification to a single callback and silently skips a null one.
 * NotifyListenersTask submits one of these for each registered listener.
 */
package network.monitor;

import net.bravelin.NetworkChangeCallback;

public final class ListenerCallbackTask implements Runnable {
    public final NetworkChangeCallback callback;

    @Override // java.lang.Runnable
    public final void run() {
        NetworkChangeCallback networkChangeCallback = this.callback;
        if (networkChangeCallback != null) {
            networkChangeCallback.onNetworkChanged();
        }
    }

    public ListenerCallbackTask(NetworkChangeCallback networkChangeCallback) {
        this.callback = networkChangeCallback;
    }
}
