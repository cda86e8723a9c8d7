/*
 * Stand-in for Tencent Mars' NetStatusUtil, which is not served: the type of the active network,
 * read from the ConnectivityManager.
 */
package com.tencent.mars.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStatusUtil {
    /**
     * @return the active network's ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...), -1 when
     * there is none
     */
    public static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
