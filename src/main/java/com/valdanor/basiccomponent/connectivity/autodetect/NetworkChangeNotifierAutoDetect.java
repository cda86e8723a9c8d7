package com.valdanor.basiccomponent.connectivity.autodetect;

import android.app.PddActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.Nullable;

/**
 * Watches the device's networks and tells its observer when one connects, is about to go or has
 * gone, and when the type or subtype of the active network changes.
 */
public class NetworkChangeNotifierAutoDetect extends ConnectivityManager.NetworkCallback {

    /**
     * Every method runs on the thread ConnectivityManager delivers callbacks on, not the main
     * thread.
     */
    public interface Observer {
        void onConnectionTypeChanged(int newConnectionType, @Nullable NetworkSnapshot networkInformation);

        void onConnectionSubtypeChanged(int newConnectionSubtype);

        void onNetworkConnect(long netId, int connectionType);

        void onNetworkSoonToDisconnect(long netId);

        void onNetworkDisconnect(long netId);

        void purgeActiveNetworkList(long[] activeNetIds);
    }

    /**
     * The active network as the system describes it at one moment.
     */
    public static class NetworkSnapshot {
        @Nullable
        public final android.net.NetworkInfo networkInfo;
        @Nullable
        public final NetworkCapabilities capabilities;

        public NetworkSnapshot(@Nullable android.net.NetworkInfo networkInfo, @Nullable NetworkCapabilities capabilities) {
            this.networkInfo = networkInfo;
            this.capabilities = capabilities;
        }
    }

    private final Observer observer;
    private final ConnectivityManager connectivityManager;
    /**
     * ConnectivityManager type and subtype of the active network; -1 while there is none.
     */
    private int connectionType;
    private int connectionSubtype;

    public NetworkChangeNotifierAutoDetect(Observer observer) {
        this.observer = observer;
        // The application context is used, so the registration holds no activity.
        connectivityManager = (ConnectivityManager) PddActivityThread.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The start state is read before registering, so the first callback compares against the
        // current network rather than -1.
        NetworkSnapshot current = snapshot();
        connectionType = typeOf(current);
        connectionSubtype = subtypeOf(current);
        // Only networks that offer internet report connect and loss here.
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager.registerNetworkCallback(request, this);
    }

    private NetworkSnapshot snapshot() {
        android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        NetworkCapabilities capabilities = null;
        // getActiveNetwork and getNetworkHandle need API 23; below it the capabilities stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                capabilities = connectivityManager.getNetworkCapabilities(network);
            }
        }
        return new NetworkSnapshot(info, capabilities);
    }

    private static int typeOf(NetworkSnapshot snapshot) {
        // -1 stands for no network or one not yet connected; real ConnectivityManager types are
        // never negative.
        return snapshot.networkInfo != null && snapshot.networkInfo.isConnected() ? snapshot.networkInfo.getType() : -1;
    }

    private static int subtypeOf(NetworkSnapshot snapshot) {
        return snapshot.networkInfo != null && snapshot.networkInfo.isConnected() ? snapshot.networkInfo.getSubtype() : -1;
    }

    private static long netIdOf(Network network) {
        // The two branches give different kinds of number, so ids read on different API levels
        // must not be compared.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? network.getNetworkHandle() : network.hashCode();
    }

    /**
     * Compares the active network with the last one seen: a new type is told with its snapshot, or
     * null when no network is left; a new subtype of the same type is told on its own.
     */
    private synchronized void checkActiveNetwork() {
        // Callbacks can overlap, and the read-compare-write of the two fields must not interleave
        // between them.
        NetworkSnapshot current = snapshot();
        int type = typeOf(current);
        int subtype = subtypeOf(current);
        // A type change also resets the subtype, so no separate subtype event follows it.
        if (type != connectionType) {
            connectionType = type;
            connectionSubtype = subtype;
            observer.onConnectionTypeChanged(type, type == -1 ? null : current);
        } else if (subtype != connectionSubtype) {
            connectionSubtype = subtype;
            observer.onConnectionSubtypeChanged(subtype);
        }
    }

    @Override
    public void onAvailable(Network network) {
        // The network may already be gone, giving null info; it is then reported with type -1.
        android.net.NetworkInfo info = connectivityManager.getNetworkInfo(network);
        observer.onNetworkConnect(netIdOf(network), info != null ? info.getType() : -1);
        // The connect is told first, so the observer knows the netId before any type change; a new
        // network need not be the active one, so this may report nothing.
        checkActiveNetwork();
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        // The active network has not changed yet, so no check runs here.
        observer.onNetworkSoonToDisconnect(netIdOf(network));
    }

    @Override
    public void onLost(Network network) {
        // The disconnect is told before the active check, so the observer drops the netId first.
        observer.onNetworkDisconnect(netIdOf(network));
        checkActiveNetwork();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // A network can change its subtype without connecting or disconnecting, so capability
        // changes rerun the check.
        checkActiveNetwork();
    }
}
