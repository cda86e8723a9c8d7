/*
 * Turns a NetworkInfo and its capabilities into the codes and flags that NetworkInfoFuture stores.
 * getNetworkTypeCode maps extra-info strings to small codes, and is2G through is5G bucket the
 * TelephonyManager subtype. getNetworkTypeName and isLegacyNetwork interpret the resulting codes.
 * The info-based checks return -1 or false for null, except getNetworkDescription, and a Wi-Fi
 * type never counts as any cellular generation.
 */
package network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class NetworkUtils {
    public static final String nonNetworkName;

    static {
        // Reading CollectSkipList.value runs its static initializer, which registers the network monitor.
        int ignored = CollectSkipList.value;
        nonNetworkName = "NON_NETWORK";
    }

    /**
     * Returns -1 for null, 0 for Wi-Fi, 1 to 8 for the fixed extra-info strings in list order, 11
     * for a 5G subtype, 10 for extra info "LTE", and 9 otherwise. The 5G and LTE tests run only
     * when extra info is non-null. So a 5G network without extra info gets 9, and one reporting
     * "LTE" still gets 11.
     */
    public static int getNetworkTypeCode(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return -1;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        if (SensitiveApi.getExtraInfo(networkInfo) != null) {
            if ("uninet".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 1;
            } else if ("uniwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 2;
            } else if ("3gwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 3;
            } else if ("3gnet".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 4;
            } else if ("cmwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 5;
            } else if ("cmnet".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 6;
            } else if ("ctwap".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 7;
            } else if ("ctnet".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 8;
            } else if (is5G(networkInfo)) {
                return 11;
            } else if ("LTE".equalsIgnoreCase(SensitiveApi.getExtraInfo(networkInfo))) {
                return 10;
            }
        }
        return 9;
    }

    /**
     * Wi-Fi returns the type name alone. Other types return "type [operator#subtype]", dropping
     * "operator#" when the operator name is empty or unreadable, for example "MOBILE [LTE]". The
     * info must be non-null; a null context only skips the operator lookup.
     */
    public static String getNetworkDescription(Context context, final NetworkInfo networkInfo) {
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.getTypeName();
        } else {
            StringBuilder description = new StringBuilder();
            description.append(networkInfo.getTypeName()).append(" [");
            String operatorName = "";
            try {
                TelephonyManager telephonyManager = null;
                if (context != null) {
                    try {
                        telephonyManager = (TelephonyManager) SensitiveApi.getSystemService(context, Context.TELEPHONY_SERVICE);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                if (telephonyManager != null) {
                    try {
                        operatorName = telephonyManager.getNetworkOperatorName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable throwable) {
                Logger.e("NetworkUtils.InnerNetworkUtils", "getNetworkInfo throw " + throwable);
            }
            if (!TextUtils.isEmpty(operatorName)) {
                description.append(operatorName).append("#");
            }
            description.append(networkInfo.getSubtypeName()).append("]");
            return description.toString();
        }
    }

    /**
     * Matches only the GPRS, EDGE and CDMA subtypes (1, 2, 4).
     */
    public static boolean is2G(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                && (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
                || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA);
    }

    public static boolean is3G(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        // Covers subtypes from EVDO_0 (5) up to but excluding LTE (13), plus UMTS (3); for
        // example, HSDPA (8) counts as 3G.
        return (networkInfo.getSubtype() >= TelephonyManager.NETWORK_TYPE_EVDO_0
                && networkInfo.getSubtype() < TelephonyManager.NETWORK_TYPE_LTE)
                || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS;
    }

    public static boolean is4G(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        // Ruling out 5G first keeps the open-ended LTE bound below from also claiming NR.
        if (is5G(networkInfo)) {
            return false;
        }
        // Any subtype from LTE (13) up to below NR (20) counts, so HSPAP (15) does too.
        return networkInfo.getSubtype() >= TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean is5G(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        // NR is 20, so any subtype at or above it counts as 5G.
        return networkInfo.getSubtype() >= TelephonyManager.NETWORK_TYPE_NR;
    }

    /**
     * On API 23 and up, capabilities with the Wi-Fi transport decide it. Otherwise the code must
     * be 0, which getNetworkTypeCode returns for Wi-Fi.
     */
    public static boolean isWifi(int networkCode, NetworkCapabilities capabilities) {
        if (capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return true;
        }
        return networkCode == 0;
    }

    /**
     * Decodes networkCode from NetworkInfoFuture: 1 is Wi-Fi and multiples of 1000 are subtypes,
     * so 20000 gives "NR". Anything unlisted, including 999 and 16000, gives "UNKNOWN".
     */
    public static String getNetworkTypeName(int networkCode) {
        switch (networkCode) {
            case 1:
                return "WIFI";
            case 1000:
                return "GPRS";
            case 2000:
                return "EDGE";
            case 3000:
                return "UMTS";
            case 4000:
                return "CDMA";
            case 5000:
                return "EVDO_0";
            case 6000:
                return "EVDO_A";
            case 7000:
                return "1xRTT";
            case 8000:
                return "HSDPA";
            case 9000:
                return "HSUPA";
            case 10000:
                return "HSPA";
            case 11000:
                return "IDEN";
            case 12000:
                return "EVDO_B";
            case 13000:
                return "LTE";
            case 14000:
                return "EHPRD";
            case 15000:
                return "HSPAP";
            case 20000:
                return "NR";
        }
        return "UNKNOWN";
    }

    /**
     * True for codes 2, 3, 5 and 7, which getNetworkTypeCode returns for "uniwap", "3gwap",
     * "cmwap" and "ctwap". Example: a mobile info with unknown subtype 0, extra info "cmwap" and
     * no Wi-Fi transport gets statistics type 5.
     */
    public static boolean isLegacyNetwork(int networkCode) {
        return (networkCode == 2
                || networkCode == 5
                || networkCode == 7
                || networkCode == 3);
    }
}
