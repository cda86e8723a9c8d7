package meco.webkit;

import android.webkit.ValueCallback;

/**
 * The cookies of the meco core, implemented by the core; the process-wide file scheme switch goes
 * to the core's instance.
 */
public abstract class CookieManager {

    /**
     * Each call goes through WebViewFactory.getProvider(), so the value read and written belongs
     * to the provider's CookieManager, not to any instance a caller holds.
     */
    public static boolean allowFileSchemeCookies() {
        return WebViewFactory.getProvider().getCookieManager().allowFileSchemeCookiesImpl();
    }

    public static void setAcceptFileSchemeCookies(boolean allow) {
        WebViewFactory.getProvider().getCookieManager().setAcceptFileSchemeCookiesImpl(allow);
    }

    public abstract void setAcceptCookie(boolean accept);

    public abstract boolean acceptCookie();

    public abstract void setAcceptThirdPartyCookies(WebView webView, boolean accept);

    public abstract boolean acceptThirdPartyCookies(WebView webView);

    public abstract void setCookie(String url, String value);

    public abstract void setCookie(String url, String value, ValueCallback<Boolean> callback);

    public abstract String getCookie(String url);

    public abstract String getCookie(String url, boolean privateBrowsing);

    public abstract boolean hasCookies();

    public abstract boolean hasCookies(boolean privateBrowsing);

    public abstract void removeSessionCookie();

    public abstract void removeSessionCookies(ValueCallback<Boolean> callback);

    public abstract void removeAllCookie();

    public abstract void removeAllCookies(ValueCallback<Boolean> callback);

    public abstract void removeExpiredCookie();

    public abstract void flush();

    /**
     * Protected, so callers outside the package use the static methods, which route to the
     * provider's instance.
     */
    protected abstract boolean allowFileSchemeCookiesImpl();

    protected abstract void setAcceptFileSchemeCookiesImpl(boolean allow);
}
