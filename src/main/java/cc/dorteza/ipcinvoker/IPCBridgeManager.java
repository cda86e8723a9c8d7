package cc.dorteza.ipcinvoker;

import android.app.PddActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cc.dorteza.ipcinvoker.log.IpcLogger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connects this process to the IPC service (a BaseIPCService declared in the manifest) of another
 * process of the app, one connection per process, kept until that process goes away or it is
 * unbound.
 */
public class IPCBridgeManager {
    private static final String TAG = "IPC.IPCBridgeManager";
    /**
     * Keyed by process name. An entry exists only once bindService has returned true for it.
     */
    private static final Map<String, Connection> connections = new ConcurrentHashMap<>();

    private static class Connection implements ServiceConnection {
        final String processName;
        final List<ServiceConnection> listeners = new CopyOnWriteArrayList<>();
        /**
         * Counted down once, at the first connection; a later disconnect does not reset it.
         */
        final CountDownLatch connected = new CountDownLatch(1);
        /**
         * Volatile: written on the main thread and read by callers waiting on other threads.
         */
        volatile ComponentName component;
        volatile IBinder binder;

        Connection(String processName) {
            this.processName = processName;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            component = name;
            binder = service;
            connected.countDown();
            for (ServiceConnection listener : listeners) {
                listener.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The latch stays open after this, so bridge returns the null binder at once.
            binder = null;
            // Removes the entry only while it is still this connection, so a newer connection to
            // the same process stays.
            connections.remove(processName, this);
            for (ServiceConnection listener : listeners) {
                listener.onServiceDisconnected(name);
            }
        }
    }

    /**
     * Binds the IPC service of the process if not bound yet; listener is told when the service
     * connects (at once when it already is) and when it goes away.
     */
    public static void bindProcess(String processName, ServiceConnection listener) {
        Connection connection = connect(processName);
        if (connection == null) {
            return;
        }
        // Added before binder is read: a connection arriving in between may tell the listener
        // twice, but it is never missed.
        connection.listeners.add(listener);
        IBinder binder = connection.binder;
        if (binder != null) {
            listener.onServiceConnected(connection.component, binder);
        }
    }

    /**
     * The IPC service binder of the process, waiting up to timeoutMs for it to connect; null when
     * it does not. Not to be called on the main thread, which delivers the connection.
     */
    @Nullable
    static IBinder bridge(String processName, long timeoutMs) {
        Connection connection = connect(processName);
        if (connection == null) {
            return null;
        }
        try {
            // Returns after timeoutMs even when nothing has connected; a timeout of 0 does not
            // wait at all.
            connection.connected.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Null when the wait ran out or the service has disconnected since.
        return connection.binder;
    }

    static void unbind(String processName) {
        // Removed before unbinding, so no new call picks up the connection being dropped.
        Connection connection = connections.remove(processName);
        if (connection != null) {
            // Listeners are not told: onServiceDisconnected is not called for an unbind made by
            // this app.
            PddActivityThread.getApplication().unbindService(connection);
        }
    }

    @Nullable
    private static synchronized Connection connect(String processName) {
        Connection connection = connections.get(processName);
        if (connection != null) {
            return connection;
        }
        Context context = PddActivityThread.getApplication();
        String service = serviceOf(context, processName);
        if (service == null) {
            IpcLogger.logError(TAG, "no IPC service in process %s", processName);
            return null;
        }
        connection = new Connection(processName);
        // BIND_AUTO_CREATE starts the service in its process if needed. On false nothing is
        // stored, so the next call tries again.
        if (!context.bindService(new Intent().setClassName(context, service), connection, Context.BIND_AUTO_CREATE)) {
            IpcLogger.logError(TAG, "bind %s failed", service);
            return null;
        }
        // Stored as soon as binding starts; onServiceConnected comes later, on the main thread.
        connections.put(processName, connection);
        return connection;
    }

    /** The BaseIPCService the manifest declares in the process, null when none. */
    @Nullable
    private static String serviceOf(Context context, String processName) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo info : services) {
                    // The first matching service in manifest order wins. If Class.forName throws
                    // for any entry, the whole lookup gives null.
                    if (processName.equals(info.processName)
                            && BaseIPCService.class.isAssignableFrom(Class.forName(info.name))) {
                        return info.name;
                    }
                }
            }
        } catch (Exception e) {
            IpcLogger.logError(TAG, "read services failed:%s", e);
        }
        return null;
    }
}
