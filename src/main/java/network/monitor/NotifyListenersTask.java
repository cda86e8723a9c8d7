package network.monitor;

import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import net.bravelin.NetworkChangeCallback;

import java.util.List;

/**
 * Fans a network change out to every callback registered on a NetworkMonitor. It submits one
 * ListenerCallbackTask per callback to the Network pool, so the callbacks run as separate tasks. A
 * slow or throwing callback therefore does not stop the others from being submitted.
 */
public final class NotifyListenersTask implements Runnable {
    public final NetworkMonitor monitor;

    @Override // java.lang.Runnable
    public final void run() {
        NetworkMonitor networkMonitor = this.monitor;
        // The monitor's lock is held only while tasks are submitted, not while callbacks run,
        // because the callbacks execute later on the pool.
        synchronized (networkMonitor) {
            List<NetworkChangeCallback> list = networkMonitor.listeners;
            // With a null or empty list nothing is submitted.
            if (list != null && !list.isEmpty()) {
                for (NetworkChangeCallback networkChangeCallback : list) {
                    ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
                    ThreadBiz threadBiz = ThreadBiz.Network;
                    ListenerCallbackTask listenerCallbackTask = new ListenerCallbackTask(networkChangeCallback);
                    threadPool.delegate.executeReserved(threadBiz, "OnNetworkChangeListener#onNetworkChanged", listenerCallbackTask);
                }
            }
        }
    }

    public NotifyListenersTask(NetworkMonitor monitor) {
        this.monitor = monitor;
    }
}
