/*
 * Turns Android connectivity broadcasts into a changed-or-not signal for registered listeners.
 * registerNetworkListener queues a listener and registers this receiver for CONNECTIVITY_ACTION
 * once. Each broadcast reaches onReceive, which may drop the first one shortly after class load,
 * reads the active NetworkInfo and hands it to checkConnInfo. checkConnInfo and isNetworkChange
 * compare it with the static lastActiveNetworkInfo, lastWifiInfo and lastConnected and update
 * them, and notifyNetworkChange calls every queued listener with the result.
 */
package com.valdanor.basiccomponent.titan.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.mars.comm.PlatformComm;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.util.NumberUtil;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class ConnectionReceiver extends BroadcastReceiver {
    /**
     * Wi-Fi identity (bssid, ssid, networkId) stored by the last Wi-Fi check that counted as a
     * change; checkConnInfo clears it when there is no active network or the network leaves the
     * connected state.
     */
    public static PlatformComm.WifiInfo lastWifiInfo;

    public static String TAG = "mars.ConnectionReceiver";
    /**
     * NetworkInfo from the last isNetworkChange call that returned true, of any network type; a
     * null here makes the next non-Wi-Fi check report a change.
     */
    public static NetworkInfo lastActiveNetworkInfo;
    /**
     * Starts true so that the first non-connected state seen after startup still clears the saved
     * info and notifies once.
     */
    public static boolean lastConnected = true;
    /**
     * Captured when the class is initialized; onReceive measures its first-broadcast filter window
     * from this time.
     */
    private final static long processStartTime = System.currentTimeMillis();
    /**
     * Becomes true on the first onReceive whether or not that broadcast is dropped, so at most one
     * broadcast is ever filtered.
     */
    private static AtomicBoolean firstOnReceive = new AtomicBoolean(false);
    private static boolean hasRegister = false;
    private static ConnectionReceiver sIntance = null;
    private final Object lock = new Object();
    /**
     * The concurrent queue lets listeners be added or removed while notifyNetworkChange iterates;
     * a listener added twice is called twice, and each remove takes out one occurrence.
     */
    public ConcurrentLinkedQueue<OnNetworkChangeListener> onNetworkChangeListeners = new ConcurrentLinkedQueue<>();

    public static ConnectionReceiver getsIntance() {
        if (sIntance == null) {
            synchronized (ConnectionReceiver.class) {
                if (sIntance == null) {
                    sIntance = new ConnectionReceiver();
                }
            }
        }
        return sIntance;
    }

    private void notifyNetworkChange(boolean isNetworkChanged) {
        for (OnNetworkChangeListener onNetworkChangeListener : onNetworkChangeListeners) {
            if (onNetworkChangeListener != null) {
                onNetworkChangeListener.onNetworkChange(isNetworkChanged);
            }
        }
    }

    /**
     * There are three cases. No active network notifies true. A connected network notifies the
     * result of isNetworkChange. Any other state notifies true only on the first such state after
     * being connected, and then only logs until the network is connected again. Example:
     * connected, then DISCONNECTED twice, gives one true and then nothing.
     */
    public void checkConnInfo(Context context, NetworkInfo activeNetInfo) {
        if (activeNetInfo == null) {
            lastActiveNetworkInfo = null;
            lastWifiInfo = null;
            Logger.i(TAG, "1 activeNetInfo:null");
            notifyNetworkChange(true);
        } else if (activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            if (isNetworkChange(context, activeNetInfo)) {
                Logger.i(TAG, "3 activeNetInfo:" + activeNetInfo.toString());
                notifyNetworkChange(true);
            } else {
                notifyNetworkChange(false);
            }
            lastConnected = true;
        } else {
            if (lastConnected) {
                lastActiveNetworkInfo = null;
                lastWifiInfo = null;
                Logger.i(TAG, "2 activeNetInfo:" + activeNetInfo.toString());
                notifyNetworkChange(true);
            }

            Logger.i(TAG, "4 activeNetInfo:" + activeNetInfo.toString());
            lastConnected = false;
        }
    }

    /**
     * For Wi-Fi, the same bssid, ssid and networkId as lastWifiInfo means no change, and a null on
     * either side counts as a change. For other types, no change needs equal type and subtype,
     * plus either equal non-null extra info or null extra info on both sides. Each change stores
     * activeNetInfo as lastActiveNetworkInfo. Example: a mobile network with a new subtype returns
     * true once, then false when the same network is reported again.
     */
    public boolean isNetworkChange(Context context, NetworkInfo activeNetInfo) {
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            PlatformComm.WifiInfo info = Titan.getAppDelegate().getBizFuncDelegate().getWifiInfo(context);
            if (info != null && lastWifiInfo != null) {
                if (TextUtils.equals(lastWifiInfo.bssid, info.bssid)
                        && TextUtils.equals(lastWifiInfo.ssid, info.ssid)
                        && lastWifiInfo.networkId == info.networkId) {
                    Logger.i(TAG, "Same Wifi, do not NetworkChanged");
                    return false;
                }
            }
            lastWifiInfo = info;
        } else if (lastActiveNetworkInfo != null && SensitiveApi.getExtraInfo(lastActiveNetworkInfo) != null
                && SensitiveApi.getExtraInfo(activeNetInfo) != null
                && SensitiveApi.getExtraInfo(lastActiveNetworkInfo).equals(SensitiveApi.getExtraInfo(activeNetInfo))
                && lastActiveNetworkInfo.getSubtype() == activeNetInfo.getSubtype()
                && lastActiveNetworkInfo.getType() == activeNetInfo.getType()) {
            return false;
        } else if (lastActiveNetworkInfo != null && SensitiveApi.getExtraInfo(lastActiveNetworkInfo) == null
                && SensitiveApi.getExtraInfo(activeNetInfo) == null
                && lastActiveNetworkInfo.getSubtype() == activeNetInfo.getSubtype()
                && lastActiveNetworkInfo.getType() == activeNetInfo.getType()) {
            Logger.i(TAG, "Same Network, do not NetworkChanged");
            return false;
        }

        lastActiveNetworkInfo = activeNetInfo;

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        long filterDuration = NumberUtil.parseLong(Configuration.getInstance().getConfiguration("titan.first_connection_on_receive_filter_duration", "3000"), 3000L);
        // Example with the default of 3000 ms: a first broadcast 1200 ms after class load is
        // dropped. compareAndSet can succeed only once, so a second broadcast at 2000 ms is
        // handled.
        if ((now - processStartTime) < filterDuration && firstOnReceive.compareAndSet(false, true)) {
            Logger.i(TAG, "filter first connect receiver, now:%d, processStartTime:%d, filterDuration:%d",
                    now, processStartTime, filterDuration);
            return;
        }
        firstOnReceive.set(true);

        if (context == null || intent == null) {
            return;
        }

        // An exception from the service lookup or from a listener is logged here, and the
        // remaining listeners are not called for that broadcast.
        try {
            ConnectivityManager mgr = (ConnectivityManager) SensitiveApi.getSystemService(context, Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
            checkConnInfo(context, activeNetInfo);
        } catch (Exception e) {
            Logger.e(TAG, "ConnectionReceiver onReceive e:%s", Log.getStackTraceString(e));
        }
    }

    /**
     * The listener is queued before registration, so it receives the next broadcast. If
     * registerReceiver throws, hasRegister stays false and the next call tries again.
     */
    public void registerNetworkListener(@NonNull Context context, @NonNull OnNetworkChangeListener onNetworkChangeListener) {
        onNetworkChangeListeners.add(onNetworkChangeListener);
        Logger.i(TAG, "registerNetworkListener:%s", onNetworkChangeListener);
        if (!hasRegister) {
            synchronized (lock) {
                if (!hasRegister) {
                    try {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                        context.registerReceiver(this, filter);
                        hasRegister = true;
                    } catch (Throwable throwable) {
                        Logger.e(TAG, "registerNetworkListener:%s", throwable.getMessage());
                    }
                    Logger.i(TAG, "registerNetworkListener suc");
                }
            }
        }
    }

    /**
     * Only removes the listener from the queue; the receiver stays registered with the context.
     */
    public void unRegisterNetworkListener(@NonNull OnNetworkChangeListener onNetworkChangeListener) {
        onNetworkChangeListeners.remove(onNetworkChangeListener);
    }

    public interface OnNetworkChangeListener {
        /**
         * 网络是否发生变化
         */
        void onNetworkChange(boolean isNetworkChanged);
    }
}
