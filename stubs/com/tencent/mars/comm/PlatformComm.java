/*
 * Stand-in for Tencent Mars' PlatformComm, which is not served: the native long link reads the
 * platform (context, network, wifi) through it. Here it keeps the context and handler that init
 * gives it; there is no native side to serve.
 */
package com.tencent.mars.comm;

import android.content.Context;
import android.os.Handler;

public class PlatformComm {
    private static Context context;
    private static Handler handler;

    /** The wifi network the device is on. */
    public static class WifiInfo {
        public String ssid;
        public String bssid;
        public int networkId;

        public WifiInfo(String ssid, String bssid, int networkId) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.networkId = networkId;
        }
    }

    public static void init(Context ctx, Handler h) {
        context = ctx;
        handler = h;
    }
}
