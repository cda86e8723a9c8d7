/*
 * Mutable connectivity holder tied to one listener. connected and networkType start null and are
 * replaced wholesale by InitNetworkTask and NetworkChangeTask. The context and listener are fixed
 * at construction.
 */
package network.monitor;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkState {
    public AtomicBoolean connected;
    public final Context context;
    public final NetworkStateListener listener;
    public AtomicInteger networkType;
    public Runnable refreshTask;

    public interface NetworkStateListener {
    }

    public NetworkState(@NonNull Context context, @NonNull NetworkStateListener networkStateListener) {
        this.context = context;
        this.listener = networkStateListener;
    }

}
