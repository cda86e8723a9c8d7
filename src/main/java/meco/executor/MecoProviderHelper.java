/*
 * Static hooks taking a MecoApiProvider that never read it: isProviderEnabled returns true,
 * getProviderValue returns null, and the init, destroy and WebView type methods do nothing.
 */
package meco.executor;

import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;
import com.android.meco.base.provider.MecoApiProvider;

public final class MecoProviderHelper {

    public static boolean isProviderEnabled(MecoApiProvider provider) {
        return true;
    }

    @Nullable
    public static String getProviderValue(MecoApiProvider provider) {
        return null;
    }

    public static void onProviderInit(MecoApiProvider provider) {
    }

    public static void onProviderDestroy(MecoApiProvider provider) {
    }

    public static void setWebViewType(MecoApiProvider provider, WebViewType webViewType) {
    }
}
