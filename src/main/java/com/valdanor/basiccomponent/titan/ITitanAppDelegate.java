package com.valdanor.basiccomponent.titan;

import android.content.Context;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mars.comm.PlatformComm;
import com.valdanor.basiccomponent.probe.jni.DataStructure.HttpRequest;
import com.valdanor.basiccomponent.probe.jni.DataStructure.HttpResponse;
import com.valdanor.basiccomponent.titan.jni.DataStructure.LongLinkInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StPreLinkShardInfoItem;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanAppInfo;
import com.valdanor.core.log.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * What Titan asks of the app: its identity, library loading, HTTP for the native side, time
 * reports, business switches and sharding. The placeholders answer when the app gives none.
 */
public interface ITitanAppDelegate {
    /**
     * The tag all the placeholders below log under.
     */
    String TAG = "Titan.AppDelegate";

    @NonNull
    INTPServiceDelegate getNTPServiceDelegate();

    @NonNull
    INativeSoLoader getSoLoader();

    @NonNull
    IHttpRequestDelegate getHttpRequestDelegate();

    @NonNull
    IAppInfoProvider getAppInfoProvider();

    @NonNull
    IBizFuncDelegate getBizFuncDelegate();

    @NonNull
    INovaLogicDelegate getNovaLogicDelegate();

    /**
     * Serves the network probe; the placeholder unless the app gives its own.
     */
    @NonNull
    default IProbeDelegate getProbeDelegate() {
        return PROBE_DELEGATE_PLACE_HOLDER;
    }

    interface INTPServiceDelegate {
        /** The gap between the native clock and the server's, and the network cost measuring it. */
        void reportNativeTimestampGap(long after, long base);
    }

    interface INativeSoLoader {
        /**
         * Returns false when the library could not be loaded; the placeholder never throws.
         */
        boolean load(Context context, String libName);
    }

    interface IHttpRequestCallback {
        void onFailure(Exception e);

        void onResponse(int statusCode, Map<String, String> headers, byte[] responseBody);
    }

    interface IHttpRequestDelegate {
        /**
         * The callback must always be answered; the placeholder does so at once, before this
         * method returns.
         */
        void sendHttpRequest(String method, String url, Map<String, String> headers, byte[] body, @Nullable Object tag, @NonNull IHttpRequestCallback callback);
    }

    interface IAppInfoProvider {
        TitanAppInfo getAppInfo();

        String getPddId();
    }

    interface IProbeResponseCallback {
        void onFail(Exception e);

        void onResponse(HttpResponse response);
    }

    interface IProbeDelegate {
        /** The device's ip as the server sees it, null when not known. */
        @Nullable
        String getClientIp();

        /** Runs the HTTP probe the request describes and answers through the callback. */
        void getProbeTestResult(@NonNull HttpRequest request, @NonNull IProbeResponseCallback callback);
    }

    interface INovaLogicDelegate {
        @Nullable
        StShardInfo getCurrentDefaultShardInfo();
    }

    interface IBizFuncDelegate {
        boolean heartBeatNeedUseSysAlarm();

        boolean needUseSysAlarm();

        boolean needSkipWakeLock();

        boolean svrClosePing();

        /** The config key of the hosts that may use the long link; empty for the default key. */
        String getLongLinkEnableHostsConfigKey();

        /** The config key of the APIs kept off the long link; empty for the default key. */
        String getApiUseLonglinkBlackListConfigKey();

        @Nullable
        StPreLinkShardInfoItem[] getPreLinkShardInfo();

        /**
         * The result may be filled in by the caller, as the placeholder's fresh map allows.
         */
        @NonNull
        HashMap<String, String> getPreLinkShardKeyInfo(@Nullable String[] keys);

        void ReportChannelState(long channelId, @Nullable String host, int longlinkStatus, @Nullable LongLinkInfo info);

        void ReportNovaProfile(int errType, Map<String, String> tags, Map<String, String> stringFields, Map<String, Long> longFields);

        void bizReportFromTitan(int type, Map<String, String> tags, Map<String, String> fields, Map<String, Long> values);

        void onRelateService(long startTime);

        void onServiceConnected();

        /** The wifi network the device is on, null when it is on none or it cannot be read. */
        @Nullable
        PlatformComm.WifiInfo getWifiInfo(Context context);

        /** How a long-link connect went. */
        void onConnectDetailReport(ConnectDetailModel connectDetailModel);
    }

    INTPServiceDelegate NTP_SERVICE_DELEGATE = new INTPServiceDelegate() {
        @Override
        public void reportNativeTimestampGap(long after, long base) {
            // after is logged as the gap and base as the net cost.
            Logger.i(TAG, "native timestamp gap:%d, net cost:%d", after, base);
        }
    };

    INativeSoLoader SO_LOADER_PLACEHOLDER = new INativeSoLoader() {
        @Override
        public boolean load(Context context, String libName) {
            try {
                // The context is not used; loading goes by library name through the default
                // loader.
                System.loadLibrary(libName);
                return true;
            } catch (Throwable t) {
                Logger.w(TAG, "load " + libName + " failed", t);
                return false;
            }
        }
    };

    IHttpRequestDelegate HTTP_REQUEST_DELEGATE_PLACE_HOLDER = new IHttpRequestDelegate() {
        @Override
        public void sendHttpRequest(String method, String url, Map<String, String> headers, byte[] body, @Nullable Object tag, @NonNull IHttpRequestCallback callback) {
            // It fails on the calling thread, so onFailure runs before sendHttpRequest returns.
            callback.onFailure(new IOException("no http request delegate for " + url));
        }
    };

    /**
     * Every switch is false and every report is dropped, so nothing reaches the app.
     */
    IBizFuncDelegate BIZ_FUNC_DELEGATE_PLACE_HOLDER = new IBizFuncDelegate() {
        @Override
        public boolean heartBeatNeedUseSysAlarm() {
            return false;
        }

        @Override
        public boolean needUseSysAlarm() {
            return false;
        }

        @Override
        public boolean needSkipWakeLock() {
            return false;
        }

        @Override
        public boolean svrClosePing() {
            return false;
        }

        @Override
        public String getLongLinkEnableHostsConfigKey() {
            return "";
        }

        @Override
        public String getApiUseLonglinkBlackListConfigKey() {
            return "";
        }

        @Nullable
        @Override
        public StPreLinkShardInfoItem[] getPreLinkShardInfo() {
            return null;
        }

        @NonNull
        @Override
        public HashMap<String, String> getPreLinkShardKeyInfo(@Nullable String[] keys) {
            // A new mutable map on each call, so callers may fill it without touching shared
            // state.
            return new HashMap<>();
        }

        @Override
        public void ReportChannelState(long channelId, @Nullable String host, int longlinkStatus, @Nullable LongLinkInfo info) {
        }

        @Override
        public void ReportNovaProfile(int errType, Map<String, String> tags, Map<String, String> stringFields, Map<String, Long> longFields) {
        }

        @Override
        public void bizReportFromTitan(int type, Map<String, String> tags, Map<String, String> fields, Map<String, Long> values) {
        }

        @Override
        public void onRelateService(long startTime) {
        }

        @Override
        public void onServiceConnected() {
        }

        @Nullable
        @Override
        public PlatformComm.WifiInfo getWifiInfo(Context context) {
            try {
                // The application context keeps the system service from holding an activity.
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                android.net.wifi.WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
                // The SSID is as Android gives it, which may be in quotes.
                return info != null ? new PlatformComm.WifiInfo(info.getSSID(), info.getBSSID(), info.getNetworkId()) : null;
            } catch (Throwable t) {
                Logger.w(TAG, "getWifiInfo failed", t);
                return null;
            }
        }

        @Override
        public void onConnectDetailReport(ConnectDetailModel connectDetailModel) {
            Logger.i(TAG, "connect detail:%s", connectDetailModel);
        }
    };

    IProbeDelegate PROBE_DELEGATE_PLACE_HOLDER = new IProbeDelegate() {
        @Nullable
        @Override
        public String getClientIp() {
            return null;
        }

        @Override
        public void getProbeTestResult(@NonNull HttpRequest request, @NonNull IProbeResponseCallback callback) {
            // Fails on the calling thread, before getProbeTestResult returns.
            callback.onFail(new IOException("no probe delegate"));
        }
    };

    /**
     * The app-info and nova delegates are new objects on each call; the others are shared
     * constants.
     */
    ITitanAppDelegate PLACE_HOLDER = new ITitanAppDelegate() {
        @NonNull
        @Override
        public INTPServiceDelegate getNTPServiceDelegate() {
            return NTP_SERVICE_DELEGATE;
        }

        @NonNull
        @Override
        public INativeSoLoader getSoLoader() {
            return SO_LOADER_PLACEHOLDER;
        }

        @NonNull
        @Override
        public IHttpRequestDelegate getHttpRequestDelegate() {
            return HTTP_REQUEST_DELEGATE_PLACE_HOLDER;
        }

        @NonNull
        @Override
        public IAppInfoProvider getAppInfoProvider() {
            // A fresh TitanAppInfo on every getAppInfo call, so no state carries between calls.
            return new IAppInfoProvider() {
                @Override
                public TitanAppInfo getAppInfo() {
                    return new TitanAppInfo();
                }

                @Override
                public String getPddId() {
                    return "";
                }
            };
        }

        @NonNull
        @Override
        public IBizFuncDelegate getBizFuncDelegate() {
            return BIZ_FUNC_DELEGATE_PLACE_HOLDER;
        }

        @NonNull
        @Override
        public INovaLogicDelegate getNovaLogicDelegate() {
            return new INovaLogicDelegate() {
                @Nullable
                @Override
                public StShardInfo getCurrentDefaultShardInfo() {
                    return null;
                }
            };
        }
    };
}
