/*
 * Builds one engine-specific wrapper for each garnolix WebView and adapts cookie, database and
 * file-chooser calls to whichever engine the process uses. The static webViewType decides
 * everything, so setWebViewType must run before any WebView is constructed, because the type NONE
 * makes construction throw. For MECO the constructor uses the meco wrapper only when Meco.isReady
 * is true, and otherwise, or when wrapping fails, it falls back to a system wrapper. The static
 * helpers switch on the same type and return null while it is NONE. Every wrapper built for SYSTEM
 * or MECO reports one cold/warm-start event and one time-cost event.
 */
package garnolix.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.android.meco.base.WebViewType;
import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.ReflectionUtil;
import com.android.meco.base.utils.TimecostRecord;

import java.lang.reflect.InvocationTargetException;

import meco.core.InternalMeco;
import meco.logger.MLog;
import meco.statistic.kv.info.MecoWebViewInitInfo;
import meco.statistic.kv.info.time.MecoWebViewInitTimecostInfo;
import meco.webkit.WebViewFactory;

import garnolix.provider.MecoWebView;
import garnolix.provider.WebViewWrapper;
import garnolix.provider.impl.systemwebview.MecoWebViewWrapperFactory;
import garnolix.provider.impl.systemwebview.SystemWebViewWrapperFactory;
import garnolix.webkit.CookieManager;
import garnolix.webkit.WebView;
import garnolix.webkit.WebViewDatabase;

public class WebViewWrapperProvider {

    private static final boolean DEBUG = false;
    private static final String TAG = "Meco.WebViewWrapperProvider";
    /**
     * Caches the flow-control flag read in tryCreateInternalWebViewWrapper: null means not read
     * yet, and a failed read stores true.
     */
    private static Boolean sDisableEnhanceGenMecoWebViewIns;
    /**
     * 确定当前进程生效的WebView类型
     */
    private static volatile WebViewType webViewType = WebViewType.NONE;

    /**
     * True until the first creation reported for a SYSTEM or MECO type, so only that first report
     * says cold start.
     */
    private static volatile boolean isColdCreateWebView = true;
    /**
     * Built once in the constructor; getMecoWebView and getView both read through it.
     */
    private WebViewWrapper webViewWrapper;
    public WebViewWrapperProvider(WebView webView) {
        // Uses the type current at construction, so a later setWebViewType does not change
        // wrappers that already exist.
        webViewWrapper = createWebViewByType(webView, webViewType);
    }

    public static CookieManager getCookieManager() {
        MLog.i(TAG, "getCookieManager, type %s", webViewType);
        // Wraps the active engine's manager anew on each call, so callers get a fresh adapter
        // object over the same underlying manager.
        switch (webViewType) {
            case MECO:
                return convertCookieManagerFromMeco(WebViewFactory.getProvider().getCookieManager());
            case SYSTEM:
                return convertCookieManagerFromSys(android.webkit.CookieManager.getInstance());
            default:
                return null;
        }
    }

    public static WebViewDatabase getWebViewDatabase(Context context) {
        MLog.i(TAG, "getWebViewDatabase, type %s", webViewType);
        // Same dispatch as getCookieManager; the context is passed through to the engine's
        // getWebViewDatabase.
        switch (webViewType) {
            case MECO:
                return convertWebViewDatabaseFromMeco(
                    WebViewFactory.getProvider().getWebViewDatabase(context));
            case SYSTEM:
                return convertWebViewDatabaseFromSys(android.webkit.WebViewDatabase.getInstance(context));
            default:
                return null;
        }
    }

    public static WebViewType getWebViewType() {
        return webViewType;
    }

    public static Uri[] parseResult(int resultCode, Intent data) {
        MLog.i(TAG, "parseResult, type %s", webViewType);
        // Parses the activity result of a file chooser with the parser of the engine in use, so
        // the Uri array matches how the chooser was opened.
        switch (webViewType) {
            case MECO:
                return WebViewFactory.getProvider().getStatics().parseFileChooserResult(resultCode, data);
            case SYSTEM:
                return WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            default:
                return null;
        }
    }

    public static boolean setWebViewType(WebViewType webViewType) {
        // Only null is rejected, so every other call returns true and overwrites the type.
        if (webViewType == null) {
            throw new IllegalArgumentException("Can not set null type");
        }

        // Only a MECO-to-SYSTEM switch notifies the api provider of a downgrade; setting the same
        // type again, or switching from SYSTEM or NONE, sends nothing. The chain through
        // InternalMeco needs its delegate and api provider to be non-null at that moment.
        if (WebViewWrapperProvider.webViewType == WebViewType.MECO && webViewType == WebViewType.SYSTEM) {
            // 内核降级
            InternalMeco.getInstance().getMecoDelegate().getMecoApiProvider().onMecoDowngradeToSystem();
        }

        MLog.i(TAG, "setWebViewType: old %s, new %s", WebViewWrapperProvider.webViewType, webViewType);
        // Affects wrappers and adapters created after this point; existing WebViews keep their
        // engine.
        WebViewWrapperProvider.webViewType = webViewType;
        return true;
    }

    private static WebViewDatabase convertWebViewDatabaseFromMeco(final meco.webkit.WebViewDatabase webViewDatabase) {
        // An anonymous adapter whose every method forwards unchanged to the meco database captured
        // here.
        return new WebViewDatabase() {
            @Override
            public boolean hasUsernamePassword() {
                return webViewDatabase.hasUsernamePassword();
            }

            @Override
            public void clearUsernamePassword() {
                webViewDatabase.clearUsernamePassword();
            }

            @Override
            public boolean hasHttpAuthUsernamePassword() {
                return webViewDatabase.hasHttpAuthUsernamePassword();
            }

            @Override
            public void clearHttpAuthUsernamePassword() {
                webViewDatabase.clearHttpAuthUsernamePassword();
            }

            @Override
            public void clearFormData() {
                webViewDatabase.clearFormData();
            }

            @Override
            public boolean hasFormData() {
                return webViewDatabase.hasFormData();
            }

            @Override
            public void setHttpAuthUsernamePassword(String host,
                                                    String realm,
                                                    String username,
                                                    String password) {
                webViewDatabase.setHttpAuthUsernamePassword(host, realm, username, password);
            }

            @Override
            public String[] getHttpAuthUsernamePassword(String host,
                                                        String realm) {
                return webViewDatabase.getHttpAuthUsernamePassword(host, realm);
            }
        };
    }

    private static WebViewDatabase convertWebViewDatabaseFromSys(final android.webkit.WebViewDatabase webViewDatabase) {
        // An adapter over the platform database; the HTTP auth methods below are gated by API
        // level.
        return new WebViewDatabase() {
            @Override
            public boolean hasUsernamePassword() {
                return webViewDatabase.hasUsernamePassword();
            }

            @Override
            public void clearUsernamePassword() {
                webViewDatabase.clearUsernamePassword();
            }

            @Override
            public boolean hasHttpAuthUsernamePassword() {
                return webViewDatabase.hasHttpAuthUsernamePassword();
            }

            @Override
            public void clearHttpAuthUsernamePassword() {
                webViewDatabase.clearHttpAuthUsernamePassword();
            }

            @Override
            public void clearFormData() {
                webViewDatabase.clearFormData();
            }

            @Override
            public boolean hasFormData() {
                return webViewDatabase.hasFormData();
            }

            @Override
            public void setHttpAuthUsernamePassword(String host,
                                                    String realm,
                                                    String username,
                                                    String password) {
                // The platform's HTTP auth credential methods on WebViewDatabase exist from API 26
                // (O); below that the set does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webViewDatabase.setHttpAuthUsernamePassword(host, realm, username, password);
                }
            }

            @Override
            public String[] getHttpAuthUsernamePassword(String host,
                                                        String realm) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return webViewDatabase.getHttpAuthUsernamePassword(host, realm);
                }
                // Below O the lookup returns an empty array rather than null, so callers can index
                // by length without a null check.
                return new String[0];
            }
        };
    }

    private static CookieManager convertCookieManagerFromMeco(final meco.webkit.CookieManager cookieManager) {
        // An adapter over the meco CookieManager; apart from the third-party methods and the
        // static file-scheme pair, each call forwards unchanged.
        return new CookieManager() {
            @Override
            public void setAcceptCookie(boolean accept) {
                cookieManager.setAcceptCookie(accept);
            }

            @Override
            public boolean acceptCookie() {
                return cookieManager.acceptCookie();
            }

            @Override
            public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
                // The third-party cookie calls unwrap the view from the given WebView and cast it
                // to the meco class. A WebView that fell back to the system engine is handed to
                // the system CookieManager instead.
                View view = webView.getWebViewWrapperProvider().getView();
                if (!(view instanceof meco.webkit.WebView)) {
                    android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(
                        (android.webkit.WebView) view, accept);
                    return;
                }
                cookieManager.setAcceptThirdPartyCookies(
                    (meco.webkit.WebView) view, accept);
            }

            @Override
            public boolean acceptThirdPartyCookies(WebView webView) {
                View view = webView.getWebViewWrapperProvider().getView();
                // Mirrors the setter: a WebView that fell back to the system engine reports the
                // platform manager's third-party setting even while the type is MECO.
                if (!(view instanceof meco.webkit.WebView)) {
                    return android.webkit.CookieManager.getInstance().acceptThirdPartyCookies(
                        (android.webkit.WebView) view);
                }
                return cookieManager.acceptThirdPartyCookies(
                    (meco.webkit.WebView) view);
            }

            @Override
            public void setCookie(String url,
                                  String value) {
                cookieManager.setCookie(url, value);
            }

            @Override
            public String getCookie(String url) {
                return cookieManager.getCookie(url);
            }

            @Override
            public String getCookie(String url, boolean privateBrowsing) {
                return cookieManager.getCookie(url, privateBrowsing);
            }

            @Override
            public boolean hasCookies() {
                return cookieManager.hasCookies();
            }

            @Override
            public boolean hasCookies(boolean privateBrowsing) {
                return cookieManager.hasCookies(privateBrowsing);
            }

            @Override
            public void removeSessionCookie() {
                cookieManager.removeSessionCookie();
            }

            @Override
            public void removeAllCookie() {
                cookieManager.removeAllCookie();
            }

            @Override
            public void removeExpiredCookie() {
                cookieManager.removeExpiredCookie();
            }

            @Override
            public void flush() {
                cookieManager.flush();
            }

            @Override
            public void setCookie(String url,
                                  String value,
                                  ValueCallback<Boolean> callback) {
                cookieManager.setCookie(url, value, callback);
            }

            @Override
            public void removeAllCookies(ValueCallback<Boolean> callback) {
                cookieManager.removeAllCookies(callback);
            }

            @Override
            public void removeSessionCookies(ValueCallback<Boolean> callback) {
                cookieManager.removeSessionCookies(callback);
            }

            @Override
            public boolean allowFileSchemeCookiesImpl() {
                // File-scheme cookie settings are static on the meco class, so they do not go
                // through the captured instance.
                return meco.webkit.CookieManager.allowFileSchemeCookies();
            }

            @Override
            public void setAcceptFileSchemeCookiesImpl(boolean allow) {
                meco.webkit.CookieManager.setAcceptFileSchemeCookies(allow);
            }
        };
    }

    private static CookieManager convertCookieManagerFromSys(final android.webkit.CookieManager cookieManager) {
        // An adapter over the platform CookieManager; the private-browsing overloads go through
        // reflection.
        return new CookieManager() {
            @Override
            public void setAcceptCookie(boolean accept) {
                cookieManager.setAcceptCookie(accept);
            }

            @Override
            public boolean acceptCookie() {
                return cookieManager.acceptCookie();
            }

            @Override
            public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
                cookieManager.setAcceptThirdPartyCookies(
                    (android.webkit.WebView) webView.getWebViewWrapperProvider().getView(), accept);
            }

            @Override
            public boolean acceptThirdPartyCookies(WebView webView) {
                return cookieManager.acceptThirdPartyCookies(
                    (android.webkit.WebView) webView.getWebViewWrapperProvider().getView());
            }

            @Override
            public void setCookie(String url,
                                  String value) {
                cookieManager.setCookie(url, value);
            }

            @Override
            public String getCookie(String url) {
                return cookieManager.getCookie(url);
            }

            @Override
            public String getCookie(String url, boolean privateBrowsing) {
                try {
                    // The two-argument getCookie is looked up by reflection on the manager's
                    // runtime class; a missing method, an exception thrown inside it or an access
                    // failure is logged and gives null.
                    final Object ret =
                        ReflectionUtil.invokeMethod(cookieManager, cookieManager.getClass(), "getCookie",
                                                    new Class[]{String.class, boolean.class},
                                                    new Object[]{url, privateBrowsing});
                    return (String) ret;
                } catch (NoSuchMethodException e) {
                    MLog.e(TAG, "getCookie: ", e);
                } catch (InvocationTargetException e) {
                    MLog.e(TAG, "getCookie: ", e);
                } catch (IllegalAccessException e) {
                    MLog.e(TAG, "getCookie: ", e);
                }
                return null;
            }

            @Override
            public boolean hasCookies() {
                return cookieManager.hasCookies();
            }

            @Override
            public boolean hasCookies(boolean privateBrowsing) {
                try {
                    // Same reflective path for hasCookies(boolean); any of the three failures is
                    // logged and gives false.
                    final Object ret =
                        ReflectionUtil.invokeMethod(cookieManager, cookieManager.getClass(),
                                                    "hasCookies",
                                                    new Class[]{boolean.class},
                                                    new Object[]{privateBrowsing});
                    return (Boolean) ret;
                } catch (NoSuchMethodException e) {
                    MLog.e(TAG, "hasCookies: ", e);
                } catch (InvocationTargetException e) {
                    MLog.e(TAG, "hasCookies: ", e);
                } catch (IllegalAccessException e) {
                    MLog.e(TAG, "hasCookies: ", e);
                }
                return false;
            }

            @Override
            public void removeSessionCookie() {
                cookieManager.removeSessionCookie();
            }

            @Override
            public void removeAllCookie() {
                cookieManager.removeAllCookie();
            }

            @Override
            public void removeExpiredCookie() {
                cookieManager.removeExpiredCookie();
            }

            @Override
            public void flush() {
                cookieManager.flush();
            }

            @Override
            public void setCookie(String url,
                                  String value,
                                  ValueCallback<Boolean> callback) {
                cookieManager.setCookie(url, value, callback);
            }

            @Override
            public void removeAllCookies(ValueCallback<Boolean> callback) {
                cookieManager.removeAllCookies(callback);
            }

            @Override
            public void removeSessionCookies(ValueCallback<Boolean> callback) {
                cookieManager.removeSessionCookies(callback);
            }

            @Override
            public boolean allowFileSchemeCookiesImpl() {
                // Static platform call, so it does not depend on the captured manager instance.
                return android.webkit.CookieManager.allowFileSchemeCookies();
            }

            @Override
            public void setAcceptFileSchemeCookiesImpl(boolean allow) {
                android.webkit.CookieManager.setAcceptFileSchemeCookies(allow);
            }
        };
    }

    private WebViewWrapper createWebViewByType(WebView webView, WebViewType type) {
        MLog.i(TAG, "createWebViewByType, webviewType: %s", type);

        // Timing starts before the factory call so that the reported cost covers building the
        // wrapper.
        TimecostRecord record = TimecostRecord.obtaion();

        WebViewWrapper ret = null;
        switch (type) {
            case NONE:
                // NONE throws before any report is sent, so a WebView built before Meco.init fails
                // immediately.
                throw new RuntimeException("Unknown kernel type!! Must call Meco.init first!");
            case SYSTEM:
                ret = SystemWebViewWrapperFactory.create(webView);
                break;
            case MECO:
                // When Meco is not ready, the MECO type still yields a system wrapper, yet the
                // report below is labelled with the requested type, MECO.
                if (!Meco.isReady()) {
                    ret = SystemWebViewWrapperFactory.create(webView);
                } else {
                    ret = tryCreateInternalWebViewWrapper(webView);
                }
                break;
            // Any other enum value leaves ret null and reaches the report, which logs a warning
            // and sends nothing.
            default:
                break;
        }

        // Runs only after a factory has returned; an exception from the SYSTEM factory propagates
        // and skips the report.
        reportWebViewInitTimecost(record, type);
        return ret;
    }

    private WebViewWrapper tryCreateInternalWebViewWrapper(WebView webView) {
        // The flag is read once per process and the cached Boolean is reused afterwards; a
        // Throwable during the read caches true.
        if (sDisableEnhanceGenMecoWebViewIns == null) {
            try {
                sDisableEnhanceGenMecoWebViewIns =
                    InternalMeco.getInstance().getMecoConfigDelegate().isFlowControl(
                        "ab_disable_meco_gen_web_ins_6150", false);
            } catch (Throwable t) {
                MLog.e(TAG, "tryCreateInternalWebViewWrapper, get AB:", t);
                sDisableEnhanceGenMecoWebViewIns = true;
            }
        }

        // With the flag on, an exception from wrap reaches the caller. With it off, any Throwable
        // is logged and a system wrapper is returned, while webViewType stays MECO.
        if (sDisableEnhanceGenMecoWebViewIns) {
            return MecoWebViewWrapperFactory.wrap(webView);
        }

        WebViewWrapper wrapper = null;
        try {
            wrapper = MecoWebViewWrapperFactory.wrap(webView);
        } catch (Throwable t) {
            MLog.e(TAG, "tryCreateInternalWebViewWrapper", t);
            return SystemWebViewWrapperFactory.create(webView);
        }
        return wrapper;
    }

    private void reportWebViewInitTimecost(TimecostRecord record, WebViewType webViewType) {
        // Both arguments are required; a null record or type throws before anything is reported.
        if (record == null || webViewType == null) {
            throw new IllegalArgumentException(String.format("args can not be null, record %s, webViewType %s", ObjectUtils.toString(record),
                                                             ObjectUtils.toString(webViewType)));
        }

        String report = "";
        // SYSTEM maps to "3" and MECO to "1"; any other type keeps the empty string, so neither
        // report below is sent.
        switch (webViewType) {
            case SYSTEM:
                report = "3";
                break;
            case MECO:
                report = "1";
                break;
            default:
                MLog.w(TAG, "reportWebViewInitTimecost: unknown webview type %s", webViewType.name());
                break;
        }

        // For a mapped type, the value returned by record.recycle() becomes the reported time
        // cost; for other types the record is never passed to recycle.
        if (!TextUtils.isEmpty(report)) {
            // 冷启动上报
            MecoWebViewInitInfo.MecoWebViewInitInfoBuilder.aMecoWebViewInitInfo()
                .withColdStart(isColdCreateWebView ? "1" : "2")
                .withWebviewType(report)
                .build()
                .asyncReport();

            // 耗时上报
            MecoWebViewInitTimecostInfo.MecoWebViewInitTimecostInfoBuilder.aMecoWebViewInitTimecostInfo()
                .withTimecost(record.recycle())
                .build()
                .asyncReport();

            // Cleared after the first reported creation, so the first creation sends "1" for cold
            // start and each later one sends "2".
            if (isColdCreateWebView) {
                isColdCreateWebView = false;
            }
        }
    }

    public MecoWebView getMecoWebView() {
        // Forwards to the wrapper built in the constructor, whichever engine that turned out to
        // be.
        return webViewWrapper.getMecoWebView();
    }

    public <T extends View> T getView() {
        // The type parameter is only an unchecked cast, so asking for the wrong View subclass
        // fails at the caller's assignment.
        return webViewWrapper.<T>getView();
    }
}
