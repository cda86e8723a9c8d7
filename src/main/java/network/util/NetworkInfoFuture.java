/*
 * Builds NetworkState snapshots from the connectivity service and publishes each one as
 * NetworkCache.cache, marking that cache initialized. fetchNetworkState reads either a supplied
 * snapshot or the active network's info and capabilities. It times that read into the static cost
 * counters and then derives the state fields through NetworkUtils. getInstance fetches once,
 * lazily, and keeps the result in cachedState for readers off the main thread. Later fetches, such
 * as those given a snapshot, replace only NetworkCache.cache.
 */
package network.util;

import android.app.Application;
import android.app.PddActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.connectivity.autodetect.NetworkChangeNotifierAutoDetect;
import com.valdanor.core.log.Logger;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class NetworkInfoFuture {
    /**
     * Volatile so the double-checked read in getInstance sees a fully built state; getInstance
     * assigns it only while it is null.
     */
    public static volatile NetworkState cachedState;
    /**
     * Starts at Long.MAX_VALUE so the first cost replaces it: a first read of 5 ms leaves min, max
     * and total at 5 and queryCount at 1.
     */
    public static long minCostMillis = Long.MAX_VALUE;
    public static long maxCostMillis;
    public static long totalCostMillis;
    public static long queryCount;

    @NonNull
    public static NetworkState getInstance() {
        NetworkState state = cachedState;
        // The second null check inside the lock stops two threads that both saw null from each
        // fetching.
        if (state == null) {
            synchronized (NetworkInfoFuture.class) {
                state = cachedState;
                if (state == null) {
                    state = fetchNetworkState(null);
                    cachedState = state;
                }
            }
        }
        return state;
    }

    @NonNull
    public static NetworkState fetchNetworkState(final NetworkChangeNotifierAutoDetect.NetworkSnapshot overrideStateFuture) {
        NetworkState cache = new NetworkState();
        Application context = PddActivityThread.getApplication();
        try {
            long startMills = SystemClock.elapsedRealtime();
            ConnectivityManager con_manager = (ConnectivityManager) SensitiveApi.getSystemService(context, Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = null;
            NetworkCapabilities capabilities = null;
            if (overrideStateFuture != null) {
                info = overrideStateFuture.networkInfo;
                capabilities = overrideStateFuture.capabilities;
            } else {
                if (con_manager != null) {
                    try {
                        info = con_manager.getActiveNetworkInfo();
                    } catch (Exception e) {
                        Logger.e("ConnectivityManagerHolder", e);
                    }
                }

                // getActiveNetwork needs API 23 (M). On older devices capabilities stays null, and
                // every capability-based check below falls back to NetworkInfo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && con_manager != null) {
                    Network network = con_manager.getActiveNetwork();
                    if (network != null) {
                        capabilities = con_manager.getNetworkCapabilities(network);
                    }
                }
            }
            long endMills = SystemClock.elapsedRealtime();
            long costTime = endMills - startMills;

            minCostMillis = Math.min(costTime, minCostMillis);

            maxCostMillis = Math.max(costTime, maxCostMillis);

            totalCostMillis += costTime;
            queryCount += 1;
            if (info != null) {
                NetworkUtils.getNetworkDescription(context, info);
                // Either source alone is enough: capabilities reporting internet access, or the
                // legacy info reporting a connection.
                cache.connected = (capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                        || info.isConnected();
                // Wi-Fi reports "WIFI"; other types report the extra info when present, otherwise
                // "MOBILE".
                cache.typeName = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : SensitiveApi.getExtraInfo(info) != null ? SensitiveApi.getExtraInfo(info) : "MOBILE";
                cache.type = info.getType();
                cache.subtype = NetworkUtils.getNetworkTypeCode(info);
                boolean isCellular = capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || info.getType() == ConnectivityManager.TYPE_MOBILE;
                NetworkUtils.is2G(info);
                NetworkUtils.is3G(info);
                NetworkUtils.is4G(info);
                NetworkUtils.is5G(info);
                cache.wifi = NetworkUtils.isWifi(cache.subtype, capabilities);
                NetworkUtils.isLegacyNetwork(cache.subtype);
                boolean isCaptivePortal = capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
                boolean isValidate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                int typeCode = NetworkUtils.getNetworkTypeCode(info);
                // The first match wins: 2G gives 2, 3G gives 3, 5G gives 6, 4G gives 4, Wi-Fi
                // gives 1, a legacy code gives 5, and anything else gives 0. Because info is
                // non-null here, typeCode is never -1. Example: a mobile LTE subtype (13) with
                // extra info "cmnet" has typeCode 6, fails the 2G, 3G and 5G tests, and yields 4.
                cache.statisticsType = typeCode != -1 ?
                        NetworkUtils.is2G(info) ? 2 :
                                NetworkUtils.is3G(info) ? 3 :
                                        NetworkUtils.is5G(info) ? 6 :
                                                NetworkUtils.is4G(info) ? 4 :
                                                        NetworkUtils.isWifi(typeCode, capabilities) ? 1 :
                                                                NetworkUtils.isLegacyNetwork(typeCode) ? 5 : 0 : -1;

                // Wi-Fi gives 1, and an unknown subtype (0) gives 999. Any other subtype is scaled
                // by 1000, so LTE (13) becomes 13000, which getNetworkTypeName maps to "LTE".
                cache.networkCode = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN ? 999 : info.getSubtype() * 1000;

                NetworkUtils.getNetworkTypeName(cache.networkCode);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 && info.isConnected()
                        && NetworkUtils.getNetworkTypeCode(info) == 0) {
                    SensitiveApi.getExtraInfo(info);
                }
                boolean isVpn = false;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isVpn = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    } else {
                        NetworkInfo vpnInfo = ((ConnectivityManager) SensitiveApi.getSystemService(PddActivityThread.getApplication(),
                                Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_VPN);
                        isVpn = vpnInfo != null && vpnInfo.isConnected();
                    }
                } catch (Throwable ignored) {
                    // failures while checking the VPN state are ignored
                }
                Logger.i("NetworkUtils.NetworkInfoFuture", "cache NetworkInfo isConnected:%b, networkType:%d, capabilities:%s, cost:%d",
                        cache.connected, cache.statisticsType, capabilities, costTime);
            } else {
                // Only connected changes here; other fields keep their defaults, such as typeName
                // "NON_NETWORK".
                cache.connected = false;
                Logger.i("NetworkUtils.NetworkInfoFuture", "getActiveNetworkInfo return null, cost:" + costTime);
            }
        } catch (Throwable throwable) {
            Logger.e("NetworkUtils.NetworkInfoFuture", throwable);
        }

        // Runs even after an exception, so readers may get a partly filled state that is marked
        // initialized.
        NetworkCache.initialized = true;
        NetworkCache.cache = cache;
        return cache;
    }

}
