package garnolix.webkit;

import android.webkit.ValueCallback;

/**
 * The cookies of the engine this process uses.
 */
public abstract class CookieManager {
    public abstract void setAcceptCookie(boolean accept);

    public abstract boolean acceptCookie();

    public abstract void setAcceptThirdPartyCookies(WebView webView, boolean accept);

    public abstract boolean acceptThirdPartyCookies(WebView webView);

    public abstract void setCookie(String url, String value);

    /**
     * Unlike the two-argument form, this one reports the outcome of setting the cookie through
     * callback.
     */
    public abstract void setCookie(String url, String value, ValueCallback<Boolean> callback);

    public abstract String getCookie(String url);

    /**
     * privateBrowsing selects the cookie store to read. The one-argument form has no such choice.
     */
    public abstract String getCookie(String url, boolean privateBrowsing);

    public abstract boolean hasCookies();

    public abstract boolean hasCookies(boolean privateBrowsing);

    public abstract void removeSessionCookie();

    public abstract void removeSessionCookies(ValueCallback<Boolean> callback);

    /**
     * removeAllCookie is the callback-less form of removeAllCookies.
     */
    public abstract void removeAllCookie();

    public abstract void removeAllCookies(ValueCallback<Boolean> callback);

    public abstract void removeExpiredCookie();

    public abstract void flush();

    /**
     * The Impl suffix sets these apart from the platform's static methods of the same name.
     */
    public abstract boolean allowFileSchemeCookiesImpl();

    public abstract void setAcceptFileSchemeCookiesImpl(boolean allow);
}
