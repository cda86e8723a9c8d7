package meco.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The entry point of a loaded meco core: it makes the providers behind each WebView and holds the
 * core's process-wide objects.
 */
public interface WebViewFactoryProvider {

    /**
     * Process-wide calls of the core that need no WebView.
     */
    interface Statics {
        String getDefaultUserAgent(Context context);

        Uri[] parseFileChooserResult(int resultCode, Intent intent);

        void setWebContentsDebuggingEnabled(boolean enabled);
    }

    Statics getStatics();

    /**
     * Called from the WebView constructor after its looper is recorded but before its mProvider is
     * set, so the view is only partly built.
     */
    WebViewProvider createWebView(WebView webView);

    CookieManager getCookieManager();

    WebViewDatabase getWebViewDatabase(Context context);

    String getChromiumVersion();
}
