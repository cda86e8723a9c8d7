/*
 * Process-wide singleton that owns a NetworkState and the list of change callbacks, and connects
 * the state to platform change detection once. register moves that work to the Network pool when
 * called on the main thread. doRegister, guarded by an atomic flag, obtains the shared
 * NetworkChangeDetector and bridges it with the state into a NetworkChangeNotifierAutoDetect. It
 * then queues InitNetworkTask to seed the state.
 */
package network.monitor;

import android.app.PddActivityThread;
import android.os.Looper;

import com.valdanor.basiccomponent.connectivity.autodetect.NetworkChangeNotifierAutoDetect;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import net.bravelin.AutoDetectBridge;
import net.bravelin.NetworkChangeCallback;
import net.bravelin.NetworkChangeDetector;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitor implements NetworkState.NetworkStateListener {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed monitor.
     */
    public static volatile NetworkMonitor instance;
    public final NetworkState detector;
    /**
     * Copy-on-write lets NotifyListenersTask iterate while callbacks are added or removed, without
     * a ConcurrentModificationException.
     */
    public final List<NetworkChangeCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * Goes from false to true once and is never reset here, so registration happens at most once
     * per monitor.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public NetworkMonitor() {
        // The monitor passes itself as the state's listener, and the application context must
        // already be available at construction.
        this.detector = new NetworkState(PddActivityThread.getApplication(), this);
    }

    public void register() {
        // This check is only a fast path: two threads can both pass it. The compareAndSet in
        // doRegister decides which one actually registers.
        if (!this.registered.get()) {
            // Registration is moved off the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
                ThreadBiz threadBiz = ThreadBiz.Network;
                Runnable registerTask = new Runnable() {
                    @Override
                    public void run() {
                        doRegister();
                    }
                };

                threadPool.delegate.executeReserved(threadBiz, "NetworkMonitor#register", registerTask);
                return;
            }
            doRegister();
        }
    }

    public final void doRegister() {
        if (this.registered.compareAndSet(false, true)) {
            // Double-checked creation of the shared detector under the class lock, so concurrent
            // first registrations build only one.
            if (NetworkChangeDetector.instance == null) {
                synchronized (NetworkChangeDetector.class) {
                    if (NetworkChangeDetector.instance == null) {
                        NetworkChangeDetector.instance = new NetworkChangeDetector();
                    }
                }
            }
            NetworkChangeDetector changeDetector = NetworkChangeDetector.instance;
            NetworkState state = this.detector;
            Objects.requireNonNull(changeDetector);
            AutoDetectBridge bridge = new AutoDetectBridge(changeDetector, state);

            NetworkChangeNotifierAutoDetect autoDetect = new NetworkChangeNotifierAutoDetect(bridge);
            Objects.requireNonNull(state);
            ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
            ThreadBiz threadBiz = ThreadBiz.Network;
            InitNetworkTask initNetworkTask = new InitNetworkTask(state);
            // Seeding runs asynchronously, so connected and networkType stay null until
            // InitNetworkTask executes on the Network pool.
            threadPool.delegate.executeReserved(threadBiz, "InternalNetworkChangeListener#onStartUp", initNetworkTask);
        }
    }

}
