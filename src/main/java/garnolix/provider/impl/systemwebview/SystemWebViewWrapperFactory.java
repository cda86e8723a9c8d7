/*
 * Runs the garnolix WebView API on the Android platform WebView. The create method builds one
 * adapter per call, and each adapter owns a SysWebViewImpl made from the outer view's context.
 * Nearly every MecoWebView and WebViewWrapper call is forwarded to that inner view. Calls that
 * need a newer API level log a warning and return a fixed fallback on older releases. Touch and
 * scroll hooks go through an optional TouchEventDelegate, and scroll changes also go through an
 * optional listener; both are kept in fields set by their setters. The client setters wrap
 * garnolix clients in platform bridges that hand callbacks the outer garnolix WebView, and
 * platform result, handler and error objects are adapted to garnolix types along the way.
 */
package garnolix.provider.impl.systemwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;
import com.android.meco.base.settings.MecoSettings;
import com.android.meco.base.utils.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import meco.logger.MLog;
import meco.webkit.WebMessage;
import meco.webkit.WebMessagePort;

import garnolix.core.settings.DefaultMecoSettings;
import garnolix.provider.GetCacheImageCallback;
import garnolix.provider.MecoWebView;
import garnolix.provider.WebViewWrapper;
import garnolix.provider.impl.SysWebViewImpl;
import garnolix.webkit.JsPromptResult;
import garnolix.webkit.TouchEventDelegate;
import garnolix.webkit.WebChromeClient;
import garnolix.webkit.WebSettings;
import garnolix.webkit.WebView;
import garnolix.webkit.WebViewClient;
import garnolix.webkit.extension.OnScrollChangeListener;

/**
 * Adapts the platform WebView to the MecoWebView and WebViewWrapper interfaces. Almost every call
 * is forwarded to a SysWebViewImpl built from the outer view's context. Platform callbacks are
 * re-issued to the garnolix clients with the outer garnolix WebView in place of the platform view.
 */
public class SystemWebViewWrapperFactory implements MecoWebView, WebViewWrapper {
    /**
     * Log tag for every warning and error raised by this adapter and by its anonymous wrappers, so
     * the fallback paths on old API levels show up under one tag.
     */
    private static final String TAG = "Meco.SysWebViewWrapper";
    /**
     * The outer garnolix view this adapter serves. Its context builds the inner view, and
     * unwrapWebView hands it to every client callback in place of the platform view the callback
     * received.
     */
    private final WebView webView;
    /**
     * The inner platform view that receives nearly every call. It is created once in the
     * constructor and never replaced, so calls made after destroy() still go to this same
     * instance.
     */
    private final SysWebViewImpl sysWebView;

    /**
     * When non-null, it takes over computeScroll, dispatchTouchEvent, onInterceptTouchEvent,
     * onTouchEvent, onOverScrolled and overScrollBy. Each of these passes it sysWebView so it can
     * drive the inner view itself. onScrollChanged uses it only while no scroll listener is set.
     * It stays null until setTouchEventDelegate is called.
     */
    @Nullable
    private TouchEventDelegate touchEventDelegate;
    /**
     * Kept here as well as on sysWebView because onScrollChanged checks it first. While it is set,
     * the touch delegate's onScrollChanged is skipped and the inner view's own onScrollChanged
     * still runs.
     */
    @Nullable
    private OnScrollChangeListener scrollChangeListener;

    /**
     * The last client passed to setWebViewClient, kept only so getWebViewClient can return it. The
     * platform bridge captures its client directly and never reads this field, so changing the
     * field alone would not reroute callbacks.
     */
    private WebViewClient webViewClient;
    /**
     * The last client passed to setWebChromeClient, returned by getWebChromeClient. As with
     * webViewClient, the installed bridge holds its own captured reference, not this field.
     */
    private WebChromeClient webChromeClient;

    /**
     * Private, so create is the single entry point. Because the inner view is built here, every
     * call to create yields a separate platform view, even when it is given the same outer view.
     */
    private SystemWebViewWrapperFactory(WebView webView) {
        this.webView = webView;
        this.sysWebView = new SysWebViewImpl(webView.getContext());
    }

    /**
     * Returned under the WebViewWrapper type. The MecoWebView side is reached through
     * getMecoWebView, which hands back this same object.
     */
    public static WebViewWrapper create(WebView webView) {
        return new SystemWebViewWrapperFactory(webView);
    }

    /**
     * The object is registered on the inner view under the given name, so it is exposed to pages
     * loaded in sysWebView. The suppressions only silence lint; they change nothing at runtime.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        sysWebView.addJavascriptInterface(object, name);
    }

    @Override
    public boolean canGoBack() {
        return sysWebView.canGoBack();
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        return sysWebView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return sysWebView.canGoForward();
    }

    @Override
    public boolean canZoomIn() {
        return sysWebView.canZoomIn();
    }

    @Override
    public boolean canZoomOut() {
        return sysWebView.canZoomOut();
    }

    @Override
    public Picture capturePicture() {
        return sysWebView.capturePicture();
    }

    /**
     * There is no viewport-only capture on this path: it returns whatever capturePicture returns,
     * which is the inner view's capture.
     */
    @Override
    public Picture captureViewportPicture() {
        return capturePicture();
    }

    /**
     * Completes at once without capturing anything. A non-null listener gets endCapture(null) on
     * the calling thread before this method returns, and a null listener makes the call a no-op.
     * Listeners must therefore accept a null result and must not expect a later callback.
     */
    @Override
    public void captureWholePicture(WebView.CapturePictureCallback listener) {
        if (listener != null) {
            listener.endCapture(null);
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        sysWebView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        sysWebView.clearFormData();
    }

    @Override
    public void clearHistory() {
        sysWebView.clearHistory();
    }

    @Override
    public void clearMatches() {
        sysWebView.clearMatches();
    }

    @Override
    public void clearSslPreferences() {
        sysWebView.clearSslPreferences();
    }

    @Override
    public void clearView() {
        sysWebView.clearView();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return sysWebView.computeHorizontalScrollExtent();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return sysWebView.computeHorizontalScrollOffset();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return sysWebView.computeHorizontalScrollRange();
    }

    /**
     * With a delegate set, the delegate decides how the inner view scrolls, and it gets sysWebView
     * so it can run the inner view's logic itself. Without a delegate, the inner view computes the
     * scroll directly. super_computeScroll is the route that skips this check.
     */
    @Override
    public void computeScroll() {
        if (touchEventDelegate != null) {
            touchEventDelegate.computeScroll(sysWebView);
        } else {
            sysWebView.computeScroll();
        }
    }

    @Override
    public int computeVerticalScrollExtent() {
        return sysWebView.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return sysWebView.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return sysWebView.computeVerticalScrollRange();
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return sysWebView.copyBackForwardList();
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter() {
        return sysWebView.createPrintDocumentAdapter();
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return sysWebView.createPrintDocumentAdapter(documentName);
    }

    /**
     * This engine provides no message channels. The method logs a warning and returns an empty
     * array, never null despite the annotation, so callers that check the length see zero ports.
     */
    @Nullable
    @Override
    public WebMessagePort[] createWebMessageChannel() {
        MLog.w(TAG, "createWebMessageChannel: do not support system kernel");
        return new WebMessagePort[0];
    }

    @Override
    public void destroy() {
        sysWebView.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return sysWebView.dispatchKeyEvent(event);
    }

    /**
     * The delegate's boolean becomes this method's result. Whether the inner view sees the event
     * at all is then up to the delegate, which can reach it through the sysWebView argument or
     * through super_dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchEventDelegate != null) {
            return touchEventDelegate.dispatchTouchEvent(event, sysWebView);
        }
        return sysWebView.dispatchTouchEvent(event);
    }

    @Override
    public void documentHasImages(Message response) {
        sysWebView.documentHasImages(response);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        sysWebView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public int findAll(String find) {
        return sysWebView.findAll(find);
    }

    @Override
    public void findAllAsync(String find) {
        sysWebView.findAllAsync(find);
    }

    @Override
    public View findFocus() {
        return sysWebView.findFocus();
    }

    @Override
    public void findNext(boolean forward) {
        sysWebView.findNext(forward);
    }

    @Override
    public void flingScroll(int vx, int vy) {
        sysWebView.flingScroll(vx, vy);
    }

    @Override
    public void freeMemory() {
        sysWebView.freeMemory();
    }

    /**
     * Below API 23 (M) the inner view is not asked. A warning is logged and an empty name is
     * returned instead.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return sysWebView.getAccessibilityClassName();
        }

        MLog.w(TAG, "getAccessibilityClassName: do not support under M");
        return "";
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        return sysWebView.getAccessibilityNodeProvider();
    }

    /**
     * This engine has no image cache lookup. The callback runs synchronously with code -1, false,
     * the unchanged key and a null image, and then -1 is returned. The callback must therefore be
     * non-null, and no later answer will arrive.
     */
    @Override
    public int getCacheImage(String key, GetCacheImageCallback callback) {
        callback.onFinishGetImage(-1, false, key, null);
        return -1;
    }

    @Override
    public SslCertificate getCertificate() {
        return sysWebView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return sysWebView.getContentHeight();
    }

    @Override
    public int getContentWidth() {
        // 通过反射调用 android.webkit.WebView 的 getContentWidth
        try {
            Class webviewClz = Class.forName("android.webkit.WebView");
            Object result = ReflectionUtil.invokeMethod(sysWebView, webviewClz, "getContentWidth", null, null);
            // A boxed Integer is unboxed and returned. Any other result, including null, falls
            // through to the 0 at the end.
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (Exception e) {
            // Any failure in the class lookup or the reflective call is logged with its stack and
            // also ends in 0. A result of 0 therefore cannot tell an empty page from a failed
            // lookup.
            MLog.e(TAG, "getContentWidth", e);
        }
        return 0;
    }

    @Override
    public Bitmap getFavicon() {
        return sysWebView.getFavicon();
    }

    @Override
    public Handler getHandler() {
        return sysWebView.getHandler();
    }

    /**
     * Copies the type and extra into a new garnolix result on every call. Later changes to the
     * platform object are not reflected.
     */
    @Override
    public WebView.HitTestResult getHitTestResult() {
        final android.webkit.WebView.HitTestResult hitTestResult = sysWebView.getHitTestResult();
        WebView.HitTestResult result = new WebView.HitTestResult();
        result.setExtra(hitTestResult.getExtra());
        result.setType(hitTestResult.getType());
        return result;
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return sysWebView.getHttpAuthUsernamePassword(host, realm);
    }

    /**
     * Returns a new DefaultMecoSettings on every call. Nothing in this class links it to
     * sysWebView or keeps it between calls.
     */
    @Override
    public MecoSettings getMecoSettings() {
        return new DefaultMecoSettings();
    }

    @Override
    public String getOriginalUrl() {
        return sysWebView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return sysWebView.getProgress();
    }

    /**
     * Below API 26 (O) a warning is logged and false is returned. The inner view can also
     * legitimately answer false, so callers cannot tell the fallback from a real value.
     */
    @Override
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return sysWebView.getRendererPriorityWaivedWhenNotVisible();
        }

        MLog.w(TAG, "getRendererPriorityWaivedWhenNotVisible: do not support under O");
        return false;
    }

    /**
     * Below API 26 a warning is logged and -1 is returned. -1 lies outside the platform renderer
     * priority constants (0 to 2), so callers can detect the fallback by value.
     */
    @Override
    public int getRendererRequestedPriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return sysWebView.getRendererRequestedPriority();
        }

        MLog.w(TAG, "getRendererPriorityPolicy: do not support under O");
        return -1;
    }

    @Override
    public float getScale() {
        return sysWebView.getScale();
    }

    /**
     * Fetches the platform settings object once per call and wraps it in a new anonymous garnolix
     * WebSettings. Nothing is cached: every getter and setter reads or writes the captured
     * platform object directly. Wrappers that hold the same platform object therefore see each
     * other's writes. Enum settings are mapped by ordinal position, and settings gated by API
     * level log a warning and fall back below their level.
     */
    @Override
    public WebSettings getSettings() {
        final android.webkit.WebSettings systemSettings = sysWebView.getSettings();
        return new WebSettings() {
            @Override
            public boolean enableSmoothTransition() {
                return systemSettings.enableSmoothTransition();
            }

            @Override
            public boolean getAllowContentAccess() {
                return systemSettings.getAllowContentAccess();
            }

            @Override
            public boolean getAllowFileAccess() {
                return systemSettings.getAllowFileAccess();
            }

            @Override
            public boolean getAllowFileAccessFromFileURLs() {
                return systemSettings.getAllowFileAccessFromFileURLs();
            }

            @Override
            public boolean getAllowUniversalAccessFromFileURLs() {
                return systemSettings.getAllowUniversalAccessFromFileURLs();
            }

            @Override
            public boolean getBlockNetworkImage() {
                return systemSettings.getBlockNetworkImage();
            }

            @Override
            public boolean getBlockNetworkLoads() {
                return systemSettings.getBlockNetworkLoads();
            }

            @Override
            public boolean getBuiltInZoomControls() {
                return systemSettings.getBuiltInZoomControls();
            }

            @Override
            public int getCacheMode() {
                return systemSettings.getCacheMode();
            }

            @Override
            public String getCursiveFontFamily() {
                return systemSettings.getCursiveFontFamily();
            }

            @Override
            public boolean getDatabaseEnabled() {
                return systemSettings.getDatabaseEnabled();
            }

            @Override
            public String getDatabasePath() {
                return systemSettings.getDatabasePath();
            }

            @Override
            public int getDefaultFixedFontSize() {
                return systemSettings.getDefaultFixedFontSize();
            }

            @Override
            public int getDefaultFontSize() {
                return systemSettings.getDefaultFontSize();
            }

            @Override
            public String getDefaultTextEncodingName() {
                return systemSettings.getDefaultTextEncodingName();
            }

            // Enums cross by position: the platform constant's ordinal indexes the garnolix
            // values() array. The platform order is FAR, MEDIUM, CLOSE, so MEDIUM has ordinal 1
            // and yields garnolix values()[1]. Reordering the garnolix enum silently changes the
            // mapping, and a shorter garnolix enum throws ArrayIndexOutOfBoundsException.
            @Override
            public ZoomDensity getDefaultZoom() {
                return WebSettings.ZoomDensity.values()[systemSettings.getDefaultZoom().ordinal()];
            }

            // Below API 24 (N) a warning is logged and 0 is returned. 0 is the platform value for
            // no disabled items, so the fallback reads as nothing disabled.
            @Override
            public int getDisabledActionModeMenuItems() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    MLog.w(TAG, "getDisabledActionModeMenuItems: do not support under N");
                    return 0;
                }

                return systemSettings.getDisabledActionModeMenuItems();
            }

            @Override
            public boolean getDisplayZoomControls() {
                return systemSettings.getDisplayZoomControls();
            }

            @Override
            public boolean getDomStorageEnabled() {
                return systemSettings.getDomStorageEnabled();
            }

            @Override
            public String getFantasyFontFamily() {
                return systemSettings.getFantasyFontFamily();
            }

            @Override
            public String getFixedFontFamily() {
                return systemSettings.getFixedFontFamily();
            }

            @Override
            public boolean getJavaScriptCanOpenWindowsAutomatically() {
                return systemSettings.getJavaScriptCanOpenWindowsAutomatically();
            }

            @Override
            public boolean getJavaScriptEnabled() {
                return systemSettings.getJavaScriptEnabled();
            }

            // Uses the same positional mapping as getDefaultZoom. The platform order is NORMAL,
            // SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING, so TEXT_AUTOSIZING (ordinal 3) needs
            // at least four garnolix constants.
            @Override
            public LayoutAlgorithm getLayoutAlgorithm() {
                return WebSettings.LayoutAlgorithm.values()[systemSettings.getLayoutAlgorithm().ordinal()];
            }

            @Override
            public boolean getLightTouchEnabled() {
                return systemSettings.getLightTouchEnabled();
            }

            @Override
            public boolean getLoadWithOverviewMode() {
                return systemSettings.getLoadWithOverviewMode();
            }

            @Override
            public boolean getLoadsImagesAutomatically() {
                return systemSettings.getLoadsImagesAutomatically();
            }

            @Override
            public boolean getMediaPlaybackRequiresUserGesture() {
                return systemSettings.getMediaPlaybackRequiresUserGesture();
            }

            @Override
            public int getMinimumFontSize() {
                return systemSettings.getMinimumFontSize();
            }

            @Override
            public int getMinimumLogicalFontSize() {
                return systemSettings.getMinimumLogicalFontSize();
            }

            @Override
            public int getMixedContentMode() {
                return systemSettings.getMixedContentMode();
            }

            // Below API 23 (M) a warning is logged and false is returned, the same value as
            // pre-rastering being off.
            @Override
            public boolean getOffscreenPreRaster() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MLog.w(TAG, "getOffscreenPreRaster: do not support under M");
                    return false;
                }

                return systemSettings.getOffscreenPreRaster();
            }

            // Positional mapping again: platform ON, ON_DEMAND and OFF have ordinals 0 to 2 and
            // index garnolix values() at those positions.
            @Override
            public PluginState getPluginState() {
                return WebSettings.PluginState.values()[systemSettings.getPluginState().ordinal()];
            }

            // Below API 26 (O) a warning is logged and false is returned, so callers on old
            // releases always read safe browsing as disabled.
            @Override
            public boolean getSafeBrowsingEnabled() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    MLog.w(TAG, "getSafeBrowsingEnabled: do not support under O");
                    return false;
                }
                return systemSettings.getSafeBrowsingEnabled();
            }

            @Override
            public String getSansSerifFontFamily() {
                return systemSettings.getSansSerifFontFamily();
            }

            @Override
            public boolean getSaveFormData() {
                return systemSettings.getSaveFormData();
            }

            @Override
            public boolean getSavePassword() {
                return systemSettings.getSavePassword();
            }

            @Override
            public String getSerifFontFamily() {
                return systemSettings.getSerifFontFamily();
            }

            @Override
            public String getStandardFontFamily() {
                return systemSettings.getStandardFontFamily();
            }

            @Override
            public boolean supportMultipleWindows() {
                return systemSettings.supportMultipleWindows();
            }

            @Override
            public boolean supportZoom() {
                return systemSettings.supportZoom();
            }

            @Override
            public int getTextZoom() {
                return systemSettings.getTextZoom();
            }

            @Override
            public boolean getUseWideViewPort() {
                return systemSettings.getUseWideViewPort();
            }

            @Override
            public String getUserAgentString() {
                return systemSettings.getUserAgentString();
            }

            @Override
            public void setAllowContentAccess(boolean allow) {
                systemSettings.setAllowContentAccess(allow);
            }

            @Override
            public void setAllowFileAccess(boolean allow) {
                systemSettings.setAllowFileAccess(allow);
            }

            @Override
            public void setAllowFileAccessFromFileURLs(boolean flag) {
                systemSettings.setAllowFileAccessFromFileURLs(flag);
            }

            @Override
            public void setAllowUniversalAccessFromFileURLs(boolean flag) {
                systemSettings.setAllowUniversalAccessFromFileURLs(flag);
            }

            // From API 33 (TIRAMISU) upward the call is dropped without any log, unlike the other
            // gated setters here. Below that level the flag is passed through unchanged.
            @Override
            public void setAppCacheEnabled(boolean flag) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return;
                }

                systemSettings.setAppCacheEnabled(flag);
            }

            // Uses the same silent API 33 gate as setAppCacheEnabled. Below that level the size
            // passes through unchanged.
            @Override
            public void setAppCacheMaxSize(long appCacheMaxSize) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return;
                }

                systemSettings.setAppCacheMaxSize(appCacheMaxSize);
            }

            // Uses the same silent API 33 gate. Below that level the path passes through as given.
            @Override
            public void setAppCachePath(String appCachePath) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return;
                }

                systemSettings.setAppCachePath(appCachePath);
            }

            @Override
            public void setBlockNetworkImage(boolean flag) {
                systemSettings.setBlockNetworkImage(flag);

            }

            @Override
            public void setBlockNetworkLoads(boolean flag) {
                systemSettings.setBlockNetworkLoads(flag);
            }

            @Override
            public void setBuiltInZoomControls(boolean enabled) {
                systemSettings.setBuiltInZoomControls(enabled);
            }

            @Override
            public void setCacheMode(int mode) {
                systemSettings.setCacheMode(mode);
            }

            @Override
            public void setCursiveFontFamily(String font) {
                systemSettings.setCursiveFontFamily(font);
            }

            @Override
            public void setDatabaseEnabled(boolean flag) {
                systemSettings.setDatabaseEnabled(flag);
            }

            @Override
            public void setDatabasePath(String databasePath) {
                systemSettings.setDatabasePath(databasePath);
            }

            @Override
            public void setDefaultFixedFontSize(int size) {
                systemSettings.setDefaultFixedFontSize(size);
            }

            @Override
            public void setDefaultFontSize(int size) {
                systemSettings.setDefaultFontSize(size);
            }

            @Override
            public void setDefaultTextEncodingName(String encoding) {
                systemSettings.setDefaultTextEncodingName(encoding);
            }

            @Override
            public void setDefaultZoom(ZoomDensity zoom) {
                // Reverse ordinal translation. The garnolix constant's position must exist in the
                // platform ZoomDensity enum.
                systemSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.values()[zoom.ordinal()]);
            }

            // Below API 24 (N) the request is logged and ignored, so disabled menu items take no
            // effect on those releases.
            @Override
            public void setDisabledActionModeMenuItems(int menuItems) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    MLog.w(TAG, "setDisabledActionModeMenuItems: do not support under N");
                    return;
                }
                systemSettings.setDisabledActionModeMenuItems(menuItems);
            }

            @Override
            public void setDisplayZoomControls(boolean enabled) {
                systemSettings.setDisplayZoomControls(enabled);
            }

            @Override
            public void setDomStorageEnabled(boolean flag) {
                systemSettings.setDomStorageEnabled(flag);
            }

            @Override
            public void setEnableSmoothTransition(boolean enable) {
                systemSettings.setEnableSmoothTransition(enable);
            }

            @Override
            public void setFantasyFontFamily(String font) {
                systemSettings.setFantasyFontFamily(font);
            }

            @Override
            public void setFixedFontFamily(String font) {
                systemSettings.setFixedFontFamily(font);
            }

            @Override
            public void setGeolocationDatabasePath(String path) {
                systemSettings.setGeolocationDatabasePath(path);
            }

            @Override
            public void setGeolocationEnabled(boolean flag) {
                systemSettings.setGeolocationEnabled(flag);
            }

            @Override
            public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
                systemSettings.setJavaScriptCanOpenWindowsAutomatically(flag);
            }

            @Override
            public void setJavaScriptEnabled(boolean flag) {
                systemSettings.setJavaScriptEnabled(flag);
            }

            // The reverse of getLayoutAlgorithm: the garnolix ordinal indexes the platform
            // values() array. A garnolix constant at a position past the platform's last one
            // throws ArrayIndexOutOfBoundsException instead of being ignored.
            @Override
            public void setLayoutAlgorithm(LayoutAlgorithm l) {
                systemSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.values()[l.ordinal()]);
            }

            @Override
            public void setLightTouchEnabled(boolean enabled) {
                systemSettings.setLightTouchEnabled(enabled);
            }

            @Override
            public void setLoadWithOverviewMode(boolean overview) {
                systemSettings.setLoadWithOverviewMode(overview);
            }

            @Override
            public void setLoadsImagesAutomatically(boolean flag) {
                systemSettings.setLoadsImagesAutomatically(flag);
            }

            @Override
            public void setMediaPlaybackRequiresUserGesture(boolean require) {
                systemSettings.setMediaPlaybackRequiresUserGesture(require);
            }

            @Override
            public void setMinimumFontSize(int size) {
                systemSettings.setMinimumFontSize(size);
            }

            @Override
            public void setMinimumLogicalFontSize(int size) {
                systemSettings.setMinimumLogicalFontSize(size);
            }

            @Override
            public void setMixedContentMode(int mode) {
                systemSettings.setMixedContentMode(mode);
            }

            @Override
            public void setNeedInitialFocus(boolean flag) {
                systemSettings.setNeedInitialFocus(flag);
            }

            // Below API 23 (M) the value is logged and dropped.
            @Override
            public void setOffscreenPreRaster(boolean enabled) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    MLog.w(TAG, "setOffscreenPreRaster: do not support under M");
                    return;
                }
                systemSettings.setOffscreenPreRaster(enabled);
            }

            // Positional mapping into the platform PluginState (ON, ON_DEMAND, OFF). A garnolix
            // ordinal above 2 throws ArrayIndexOutOfBoundsException.
            @Override
            public void setPluginState(PluginState state) {
                systemSettings.setPluginState(android.webkit.WebSettings.PluginState.values()[state.ordinal()]);
            }

            // Maps by ordinal into the platform RenderPriority (NORMAL, HIGH, LOW). This wrapper
            // has no matching getter, so the value can only be written.
            @Override
            public void setRenderPriority(RenderPriority priority) {
                systemSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.values()[priority.ordinal()]);
            }

            // Below API 26 (O) the value is logged and dropped.
            @Override
            public void setSafeBrowsingEnabled(boolean enabled) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    MLog.w(TAG, "setSafeBrowsingEnabled: do not support under O");
                    return;
                }
                systemSettings.setSafeBrowsingEnabled(enabled);
            }

            @Override
            public void setSansSerifFontFamily(String font) {
                systemSettings.setSansSerifFontFamily(font);
            }

            @Override
            public void setSaveFormData(boolean save) {
                systemSettings.setSaveFormData(save);
            }

            @Override
            public void setSavePassword(boolean save) {
                systemSettings.setSavePassword(save);
            }

            @Override
            public void setSerifFontFamily(String font) {
                systemSettings.setSerifFontFamily(font);
            }

            @Override
            public void setStandardFontFamily(String font) {
                systemSettings.setStandardFontFamily(font);
            }

            @Override
            public void setSupportMultipleWindows(boolean support) {
                systemSettings.setSupportMultipleWindows(support);
            }

            @Override
            public void setSupportZoom(boolean support) {
                systemSettings.setSupportZoom(support);
            }

            @Override
            public void setTextZoom(int textZoom) {
                systemSettings.setTextZoom(textZoom);
            }

            @Override
            public void setUseWideViewPort(boolean use) {
                systemSettings.setUseWideViewPort(use);
            }

            @Override
            public void setUserAgentString(String ua) {
                systemSettings.setUserAgentString(ua);
            }
        };
    }

    @Override
    public String getTitle() {
        return sysWebView.getTitle();
    }

    @Override
    public String getUrl() {
        return sysWebView.getUrl();
    }

    /**
     * Unchecked cast of the inner view to whatever T the caller names. Erasure moves any
     * ClassCastException to the caller's assignment, not into this method.
     */
    @Override
    public <T extends View> T getView() {
        return (T) sysWebView;
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Reads the inner view's scroll position, not the outer view's. It reflects scrolling done by
     * sysWebView itself or by a touch delegate driving it.
     */
    @Override
    public int getWebScrollX() {
        return sysWebView.getScrollX();
    }

    @Override
    public int getWebScrollY() {
        return sysWebView.getScrollY();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    /**
     * Below API 28 (P) a warning is logged and null is returned, so callers must handle a missing
     * looper.
     */
    @Override
    public Looper getWebViewLooper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return sysWebView.getWebViewLooper();
        }

        MLog.w(TAG, "getWebViewLooper: do not support under P");
        return null;
    }

    /**
     * Always SYSTEM, so callers can branch on the engine without inspecting classes.
     */
    @Override
    public WebViewType getWebViewType() {
        return WebViewType.SYSTEM;
    }

    @Override
    public void goBack() {
        sysWebView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        sysWebView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        sysWebView.goForward();
    }

    @Override
    public void invokeZoomPicker() {
        sysWebView.invokeZoomPicker();
    }

    @Override
    public boolean isPrivateBrowsingEnabled() {
        return sysWebView.isPrivateBrowsingEnabled();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        sysWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        sysWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        sysWebView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        sysWebView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return sysWebView.onCheckIsTextEditor();
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        sysWebView.onChildViewAdded(parent, child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        sysWebView.onChildViewRemoved(parent, child);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return sysWebView.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return sysWebView.onDragEvent(event);
    }

    @Override
    public void onFinishTemporaryDetach() {
        sysWebView.onFinishTemporaryDetach();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return sysWebView.onGenericMotionEvent(event);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        sysWebView.onGlobalFocusChanged(oldFocus, newFocus);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return sysWebView.onHoverEvent(event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        sysWebView.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        sysWebView.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * A delegate's answer decides whether the gesture is intercepted. Without a delegate, the
     * inner view's own interception logic answers.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchEventDelegate != null) {
            return touchEventDelegate.onInterceptTouchEvent(ev, sysWebView);
        }
        return sysWebView.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return sysWebView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return sysWebView.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return sysWebView.onKeyUp(keyCode, event);
    }

    /**
     * Delegate first, as in the other scroll hooks. Without a delegate, the inner view clamps and
     * applies the overscroll itself.
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (touchEventDelegate != null) {
            touchEventDelegate.onOverScrolled(scrollX, scrollY, clampedX, clampedY, sysWebView);
        } else {
            sysWebView.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public void onPause() {
        sysWebView.onPause();
    }

    @Override
    public void onResume() {
        sysWebView.onResume();
    }

    /**
     * Three routes, checked in order. With a scroll listener set, the listener is told first, the
     * delegate is skipped, and then the inner view's onScrollChanged runs. With only a delegate
     * set, the delegate handles the change and the inner view does not. With neither, only the
     * inner view runs. Example: with both set, a scroll from (0,0) to (0,40) reaches the listener
     * as (sysWebView, 0, 40, 0, 0) and then the inner view.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(sysWebView, l, t, oldl, oldt);
        } else if (touchEventDelegate != null) {
            touchEventDelegate.onScrollChanged(l, t, oldl, oldt, sysWebView);
            // This early return is what keeps the inner view from also processing the change after
            // the delegate.
            return;
        }
        sysWebView.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onStartTemporaryDetach() {
        sysWebView.onStartTemporaryDetach();
    }

    /**
     * The delegate's boolean becomes the result, and without a delegate the inner view handles the
     * event. super_onTouchEvent reaches the inner view without this check.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEventDelegate != null) {
            return touchEventDelegate.onTouchEvent(event, sysWebView);
        }
        return sysWebView.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return sysWebView.onTrackballEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        sysWebView.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * All nine arguments go to the delegate unchanged, plus sysWebView, and its boolean becomes
     * the result.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (touchEventDelegate != null) {
            return touchEventDelegate.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, sysWebView);
        }
        return sysWebView.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        return sysWebView.overlayHorizontalScrollbar();
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return sysWebView.overlayVerticalScrollbar();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return sysWebView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return sysWebView.pageUp(top);
    }

    @Override
    public void pauseTimers() {
        sysWebView.pauseTimers();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return sysWebView.performAccessibilityAction(action, arguments);
    }

    @Override
    public boolean performLongClick() {
        return sysWebView.performLongClick();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        sysWebView.postUrl(url, postData);
    }

    /**
     * On API 23 and up, a platform callback is posted that forwards the request id. A null
     * garnolix callback is tolerated, and the completion is then dropped. Below API 23 only a
     * warning is logged and no callback ever fires, so callers must not wait for one.
     */
    @Override
    @SuppressLint("WebViewApiAvailability")
    public void postVisualStateCallback(long requestId, final WebView.VisualStateCallback visualStateCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sysWebView.postVisualStateCallback(requestId, new android.webkit.WebView.VisualStateCallback() {
                @Override
                public void onComplete(long requestId) {
                    if (visualStateCallback != null) {
                        visualStateCallback.onComplete(requestId);
                    }
                }
            });
        } else {
            MLog.w(TAG, "postVisualStateCallback: do not support under M");
        }
    }

    /**
     * Cross-origin messaging is not provided here: the message is logged as unsupported and
     * dropped, with no error reaching the caller.
     */
    @Override
    public void postWebMessage(@NonNull WebMessage message, @NonNull Uri targetOrigin) {
        MLog.w(TAG, "postWebMessage: do not support system kernel");
    }

    @Override
    public void reload() {
        sysWebView.reload();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        sysWebView.removeJavascriptInterface(name);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return sysWebView.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return sysWebView.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        sysWebView.requestFocusNodeHref(hrefMsg);
    }

    @Override
    public void requestImageRef(Message msg) {
        sysWebView.requestImageRef(msg);
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        return sysWebView.restoreState(inState);
    }

    @Override
    public void resumeTimers() {
        sysWebView.resumeTimers();
    }

    @Override
    public void savePassword(String host, String username, String password) {
        sysWebView.savePassword(host, username, password);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return sysWebView.saveState(outState);
    }

    @Override
    public void saveWebArchive(String filename) {
        sysWebView.saveWebArchive(filename);
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        sysWebView.saveWebArchive(basename, autoname, callback);
    }

    @Override
    public void scrollBy(int x, int y) {
        sysWebView.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        sysWebView.scrollTo(x, y);
    }

    /**
     * Colors the inner view only; this method does not touch the outer view's background.
     */
    @Override
    public void setBackgroundColor(int color) {
        sysWebView.setBackgroundColor(color);
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        sysWebView.setCertificate(certificate);
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        sysWebView.setDownloadListener(listener);
    }

    /**
     * A platform adapter is installed even when findListener is null, and it then drops results.
     * Each call replaces the adapter on the inner view, so only the most recent listener hears
     * results.
     */
    @Override
    public void setFindListener(final WebView.FindListener findListener) {
        android.webkit.WebView.FindListener listener = new android.webkit.WebView.FindListener() {

            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                if (findListener != null) {
                    findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                }
            }
        };

        sysWebView.setFindListener(listener);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        sysWebView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        sysWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        sysWebView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        sysWebView.setLayerType(layerType, paint);
    }

    @Override
    public void setMapTrackballToArrowKeys(boolean setMap) {
        sysWebView.setMapTrackballToArrowKeys(setMap);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        sysWebView.setNetworkAvailable(networkUp);
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        sysWebView.setOnLongClickListener(l);
    }

    /**
     * Stored here and also handed to sysWebView. The stored copy is what makes onScrollChanged
     * take the listener route and bypass the touch delegate, and passing null restores the
     * delegate route.
     */
    @Override
    public void setOnScrollChangeListener(@Nullable OnScrollChangeListener onScrollChangeListener) {
        this.scrollChangeListener = onScrollChangeListener;
        sysWebView.setOnScrollChangeListener(onScrollChangeListener);
    }

    /**
     * Installed on the inner view. Whether it sees events a touch delegate handles depends on how
     * that delegate drives sysWebView.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        sysWebView.setOnTouchListener(l);
    }

    @Override
    public void setOverScrollMode(int mode) {
        sysWebView.setOverScrollMode(mode);
    }

    /**
     * The adapter calls pictureListener without a null check and passes the outer garnolix view,
     * so a non-null listener is required whenever the inner view reports a new picture.
     */
    @Override
    public void setPictureListener(final WebView.PictureListener pictureListener) {
        android.webkit.WebView.PictureListener listener = new android.webkit.WebView.PictureListener() {

            @Override
            public void onNewPicture(android.webkit.WebView view, Picture picture) {
                pictureListener.onNewPicture(unwrapWebView(SystemWebViewWrapperFactory.this), picture);
            }
        };
        sysWebView.setPictureListener(listener);
    }

    /**
     * On API 26 and up both values pass through and the method returns early. Below that level the
     * request is only logged.
     */
    @Override
    public void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sysWebView.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible);
            return;
        }

        MLog.w(TAG, "setRendererPriorityPolicy: do not support under O");
    }

    @Override
    public void setScrollBarStyle(int style) {
        sysWebView.setScrollBarStyle(style);
    }

    /**
     * Stored here so this adapter's touch and scroll methods route to it, and also handed to
     * sysWebView. A replacement takes effect for the next event routed through this adapter.
     */
    @Override
    public void setTouchEventDelegate(@NonNull TouchEventDelegate touchEventDelegate) {
        this.touchEventDelegate = touchEventDelegate;
        sysWebView.setTouchEventDelegate(touchEventDelegate);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        sysWebView.setVerticalScrollbarOverlay(overlay);
    }

    /**
     * Records the client for getWebChromeClient, then installs a new platform bridge on
     * sysWebView. Every bridge method calls client without a null check, so client must be
     * non-null once any chrome callback fires. Callbacks that carry a platform view pass the outer
     * garnolix WebView instead, while quota, permission, geolocation and console arguments pass
     * through unchanged.
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        this.webChromeClient = client;
        android.webkit.WebChromeClient bridgeClient = new android.webkit.WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                return client.getDefaultVideoPoster();
            }

            @Override
            public View getVideoLoadingProgressView() {
                return client.getVideoLoadingProgressView();
            }

            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                client.getVisitedHistory(callback);
            }

            // The platform window argument is ignored. The client always receives this adapter's
            // outer view, whichever window the platform names.
            @Override
            public void onCloseWindow(android.webkit.WebView window) {
                client.onCloseWindow(unwrapWebView(SystemWebViewWrapperFactory.this));
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                client.onConsoleMessage(message, lineNumber, sourceID);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                return client.onConsoleMessage(msg);
            }

            // The platform view is swapped for the outer view, but resultMsg passes through
            // untouched, so the client completes window creation with the platform's own message.
            @Override
            public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return client.onCreateWindow(unwrapWebView(SystemWebViewWrapperFactory.this), isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                                long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                client.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                client.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onHideCustomView() {
                client.onHideCustomView();
            }

            // The platform JsResult is wrapped so the client's confirm or cancel reaches the
            // original result. The client's boolean goes straight back to the platform.
            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {
                return client.onJsAlert(unwrapWebView(SystemWebViewWrapperFactory.this), url, message, wrapJsResult(SystemWebViewWrapperFactory.this, result));
            }

            @Override
            public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {
                return client.onJsBeforeUnload(unwrapWebView(SystemWebViewWrapperFactory.this), url, message, wrapJsResult(SystemWebViewWrapperFactory.this, result));
            }

            @Override
            public boolean onJsConfirm(android.webkit.WebView view, String url, String message, final android.webkit.JsResult result) {
                return client.onJsConfirm(unwrapWebView(SystemWebViewWrapperFactory.this), url, message, wrapJsResult(SystemWebViewWrapperFactory.this, result));
            }

            // Uses the prompt wrapper, so confirm(String) from the client carries the entered text
            // through to the platform prompt.
            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, final android.webkit.JsPromptResult result) {
                return client.onJsPrompt(unwrapWebView(SystemWebViewWrapperFactory.this), url, message, defaultValue, wrapJsPromptResult(SystemWebViewWrapperFactory.this, result));
            }

            @Override
            public boolean onJsTimeout() {
                return client.onJsTimeout();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                client.onPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                client.onPermissionRequestCanceled(request);
            }

            // Progress values pass through unchanged; only the view is swapped for the outer
            // garnolix view.
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(unwrapWebView(SystemWebViewWrapperFactory.this), newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }

            @Override
            public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
                client.onReceivedIcon(unwrapWebView(SystemWebViewWrapperFactory.this), icon);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(unwrapWebView(SystemWebViewWrapperFactory.this), title);
            }

            @Override
            public void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
                client.onReceivedTouchIconUrl(unwrapWebView(SystemWebViewWrapperFactory.this), url ,precomposed);
            }

            @Override
            public void onRequestFocus(android.webkit.WebView view) {
                client.onRequestFocus(unwrapWebView(SystemWebViewWrapperFactory.this));
            }

            @Override
            public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
                // The platform callback is wrapped so the garnolix client can signal that its custom
                // view was hidden. Hiding is forwarded straight to the platform callback.
                client.onShowCustomView(view, new garnolix.webkit.WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            // Same wrapping as the two-argument form, with requestedOrientation passed through
            // unchanged.
            @Override
            public void onShowCustomView(View view, int requestedOrientation,
                                         final android.webkit.WebChromeClient.CustomViewCallback callback) {
                client.onShowCustomView(view, requestedOrientation, new garnolix.webkit.WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            // params is wrapped, not copied, so each getter reads the platform FileChooserParams
            // when it is called. filePathCallback passes straight through, so the client answers
            // the platform directly with the chosen URIs.
            @Override
            public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, final android.webkit.WebChromeClient.FileChooserParams params) {
                return client.onShowFileChooser(unwrapWebView(SystemWebViewWrapperFactory.this), filePathCallback, new garnolix.webkit.WebChromeClient.FileChooserParams() {
                    @Override
                    public Intent createIntent() {
                        return params.createIntent();
                    }

                    @Override
                    public String[] getAcceptTypes() {
                        return params.getAcceptTypes();
                    }

                    @Override
                    public String getFilenameHint() {
                        return params.getFilenameHint();
                    }

                    @Override
                    public int getMode() {
                        return params.getMode();
                    }

                    @Override
                    public CharSequence getTitle() {
                        return params.getTitle();
                    }

                    @Override
                    public boolean isCaptureEnabled() {
                        return params.isCaptureEnabled();
                    }
                });
            }
        };
        sysWebView.setWebChromeClient(bridgeClient);
    }

    /**
     * Like setWebChromeClient: records the client, then installs a new platform bridge whose every
     * method calls client without a check. The platform view argument is always replaced by the
     * outer garnolix WebView. Requests, responses and most other arguments pass through, while the
     * auth handler, SSL handler and WebResourceError objects are wrapped.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        this.webViewClient = client;
        android.webkit.WebViewClient bridgeClient = new android.webkit.WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(unwrapWebView(SystemWebViewWrapperFactory.this), url, isReload);
            }

            @Override
            public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
                client.onFormResubmission(unwrapWebView(SystemWebViewWrapperFactory.this), dontResend, resend);
            }

            @Override
            public void onLoadResource(android.webkit.WebView view, String url) {
                client.onLoadResource(unwrapWebView(SystemWebViewWrapperFactory.this), url);
            }

            @Override
            public void onPageCommitVisible(android.webkit.WebView view, String url) {
                client.onPageCommitVisible(unwrapWebView(SystemWebViewWrapperFactory.this), url);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(unwrapWebView(SystemWebViewWrapperFactory.this), url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(unwrapWebView(SystemWebViewWrapperFactory.this), url, favicon);
            }

            // The client certificate request passes through as the platform object, so the client
            // answers it directly.
            @Override
            public void onReceivedClientCertRequest(final android.webkit.WebView view, final android.webkit.ClientCertRequest request) {
                client.onReceivedClientCertRequest(unwrapWebView(SystemWebViewWrapperFactory.this), request);
            }

            // Older string-based error callback; the code, description and URL pass through
            // unchanged.
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(unwrapWebView(SystemWebViewWrapperFactory.this), errorCode, description, failingUrl);
            }

            @Override
            @SuppressLint("HandlerLeak")
            public void onReceivedHttpAuthRequest(final android.webkit.WebView view, final android.webkit.HttpAuthHandler handler, String host, String realm) {
                // The platform handler is wrapped so that the garnolix client can cancel or proceed.
                // Every method, including the Handler plumbing, forwards to the platform handler,
                // so messages end up on its queue.
                client.onReceivedHttpAuthRequest(unwrapWebView(SystemWebViewWrapperFactory.this), new garnolix.webkit.HttpAuthHandler() {
                    @Override
                    public void cancel() {
                        handler.cancel();
                    }

                    @Override
                    public void proceed(String username, String password) {
                        handler.proceed(username, password);
                    }

                    @Override
                    public boolean useHttpAuthUsernamePassword() {
                        return handler.useHttpAuthUsernamePassword();
                    }

                    @Override
                    public String toString() {
                        return handler.toString();
                    }

                    @Override
                    public void handleMessage(Message message) {
                        handler.handleMessage(message);
                    }

                    @Override
                    public String getMessageName(Message message) {
                        return handler.getMessageName(message);
                    }

                    @Override
                    public void dispatchMessage(Message msg) {
                        handler.dispatchMessage(msg);
                    }

                    // The other Handler send and post methods funnel into sendMessageAtTime, so
                    // forwarding this one also routes them to the platform handler.
                    @Override
                    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                        return handler.sendMessageAtTime(msg, uptimeMillis);
                    }
                }, host, realm);
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                client.onReceivedHttpError(unwrapWebView(SystemWebViewWrapperFactory.this), request, errorResponse);
            }

            @Override
            public void onReceivedLoginRequest(final android.webkit.WebView view, String realm, String account, String args) {
                client.onReceivedLoginRequest(unwrapWebView(SystemWebViewWrapperFactory.this), realm, account, args);
            }

            // Only the handler is adapted; the SslError passes through as the platform object.
            // proceed and cancel on the wrapper act on the platform handler, and its Handler
            // methods forward there as well.
            @Override
            @SuppressLint("HandlerLeak")
            public void onReceivedSslError(final android.webkit.WebView view, final android.webkit.SslErrorHandler handler, final android.net.http.SslError error) {
                client.onReceivedSslError(unwrapWebView(SystemWebViewWrapperFactory.this), new garnolix.webkit.SslErrorHandler() {
                    @Override
                    public void cancel() {
                        handler.cancel();
                    }

                    @Override
                    public void proceed() {
                        handler.proceed();
                    }

                    @Override
                    public String toString() {
                        return handler.toString();
                    }

                    @Override
                    public void handleMessage(Message message) {
                        handler.handleMessage(message);
                    }

                    @Override
                    public String getMessageName(Message message) {
                        return handler.getMessageName(message);
                    }

                    @Override
                    public void dispatchMessage(Message msg) {
                        handler.dispatchMessage(msg);
                    }

                    @Override
                    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                        return handler.sendMessageAtTime(msg, uptimeMillis);
                    }

                }, error);
            }

            // The client's boolean goes straight back to the platform, and the detail object
            // passes through unwrapped.
            @Override
            public boolean onRenderProcessGone (android.webkit.WebView view, RenderProcessGoneDetail detail) {
                return client.onRenderProcessGone(unwrapWebView(SystemWebViewWrapperFactory.this), detail);
            }

            // The SafeBrowsingResponse passes through unchanged, so the client responds to the
            // platform directly.
            @Override
            public void onSafeBrowsingHit(android.webkit.WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                client.onSafeBrowsingHit(unwrapWebView(SystemWebViewWrapperFactory.this), request, threatType, callback);
            }

            @Override
            public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
                client.onScaleChanged(unwrapWebView(SystemWebViewWrapperFactory.this), oldScale, newScale);
            }

            @Override
            public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
                client.onTooManyRedirects(unwrapWebView(SystemWebViewWrapperFactory.this), cancelMsg, continueMsg);
            }

            @Override
            public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
                client.onUnhandledKeyEvent(unwrapWebView(SystemWebViewWrapperFactory.this), event);
            }

            // Whatever the client returns, null included, goes back to the platform as is.
            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                return client.shouldInterceptRequest(unwrapWebView(SystemWebViewWrapperFactory.this), url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
                return client.shouldOverrideKeyEvent(unwrapWebView(SystemWebViewWrapperFactory.this), event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(unwrapWebView(SystemWebViewWrapperFactory.this), url);
            }

            // The error is adapted through wrapWebResourceError, whose getters read the platform
            // error only when they are called.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(android.webkit.WebView webView, WebResourceRequest request, WebResourceError error) {
                client.onReceivedError(unwrapWebView(SystemWebViewWrapperFactory.this), request, wrapWebResourceError(SystemWebViewWrapperFactory.this, error));
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
                return client.shouldInterceptRequest(unwrapWebView(SystemWebViewWrapperFactory.this), request);
            }

            // The request-based variant. The client's boolean decides whether the platform
            // continues the load.
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(unwrapWebView(SystemWebViewWrapperFactory.this), request);
            }
        };
        sysWebView.setWebViewClient(bridgeClient);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return sysWebView.shouldDelayChildPressedState();
    }


    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        return sysWebView.showFindDialog(text, showIme);
    }

    @Override
    public void stopLoading() {
        sysWebView.stopLoading();
    }

    /**
     * The super_ methods call sysWebView's call-prefixed methods directly and never check
     * touchEventDelegate. This gives a delegate a way into the inner view without re-entering this
     * adapter's routing.
     */
    @Override
    public void super_computeScroll() {
        sysWebView.callComputeScroll();
    }

    /**
     * Skips the delegate check that dispatchTouchEvent performs, so a delegate can call it from
     * its own dispatch without recursing back into itself.
     */
    @Override
    public boolean super_dispatchTouchEvent(MotionEvent ev) {
        return sysWebView.callDispatchTouchEvent(ev);
    }

    @Override
    public boolean super_onInterceptTouchEvent(MotionEvent ev) {
        return sysWebView.callOnInterceptTouchEvent(ev);
    }

    @Override
    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        sysWebView.callOnOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Goes straight to the inner view, skipping both the scroll listener and the delegate route
     * that onScrollChanged chooses between.
     */
    @Override
    public void super_onScrollChanged(int l, int t, int oldl, int oldt) {
        sysWebView.callOnScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean super_onTouchEvent(MotionEvent ev) {
        return sysWebView.callOnTouchEvent(ev);
    }

    @Override
    public boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return sysWebView.callOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void zoomBy(float zoomFactor) {
        sysWebView.zoomBy(zoomFactor);
    }

    @Override
    public boolean zoomIn() {
        return sysWebView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return sysWebView.zoomOut();
    }

    /**
     * This object is both the wrapper and the MecoWebView, so callers get back the same instance
     * that create returned.
     */
    @Override
    public MecoWebView getMecoWebView() {
        return this;
    }

    /**
     * Static accessor that every bridge callback uses to give clients the outer garnolix WebView
     * instead of the platform view the callback received.
     */
    public static WebView unwrapWebView(SystemWebViewWrapperFactory wrapper) {
        return wrapper.webView;
    }

    public static garnolix.webkit.WebResourceError wrapWebResourceError(SystemWebViewWrapperFactory wrapper, WebResourceError error) {
        return wrapper.toWebResourceError(error);
    }

    /**
     * Each getter reads the platform error when it is called. Below API 23 the description is
     * empty and the code is 0, each with a warning.
     */
    private garnolix.webkit.WebResourceError toWebResourceError(final WebResourceError error) {
        return new garnolix.webkit.WebResourceError() {
            @Override
            public CharSequence getDescription() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return error.getDescription();
                }

                MLog.w(TAG, "getDescription: do not support under M");
                return "";
            }

            @Override
            public int getErrorCode() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return error.getErrorCode();
                }

                MLog.w(TAG, "getErrorCode: do not support under M");
                return 0;
            }
        };
    }

    public static garnolix.webkit.JsResult wrapJsResult(SystemWebViewWrapperFactory wrapper, android.webkit.JsResult result) {
        return wrapper.toJsResult(result);
    }

    /**
     * Passes null to the garnolix JsResult constructor. cancel, confirm and getResult are all
     * overridden here to act on the platform result.
     */
    private garnolix.webkit.JsResult toJsResult(final android.webkit.JsResult result) {
        return new garnolix.webkit.JsResult(null) {
            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }

            // Reads the result through ReflectionUtil, looking up getResult against the
            // JsPromptResult class with no arguments. A missing method, an access failure or an
            // exception thrown inside the call is logged, and false is returned, which matches a
            // genuine false result.
            @Override
            public boolean getResult() {
                try {
                    return ReflectionUtil.invokeBooleanMethod(result, android.webkit.JsPromptResult.class, "getResult", null, null);
                } catch (NoSuchMethodException e) {
                    MLog.e(TAG, "getResult: ", e);
                } catch (InvocationTargetException e) {
                    MLog.e(TAG, "getResult: ", e);
                } catch (IllegalAccessException e) {
                    MLog.e(TAG, "getResult: ", e);
                }
                return false;
            }
        };
    }

    public static JsPromptResult wrapJsPromptResult(SystemWebViewWrapperFactory wrapper, android.webkit.JsPromptResult result) {
        return wrapper.toJsPromptResult(result);
    }

    /**
     * Same pattern as toJsResult, adding the string getter and confirm(String) for prompts. The
     * garnolix constructor again receives null.
     */
    private JsPromptResult toJsPromptResult(final android.webkit.JsPromptResult promptResult) {
        return new JsPromptResult(null) {

            @Override
            public void cancel() {
                promptResult.cancel();
            }

            @Override
            public void confirm() {
                promptResult.confirm();
            }

            @Override
            public boolean getResult() {
                try {
                    return ReflectionUtil.invokeBooleanMethod(promptResult, android.webkit.JsPromptResult.class, "getResult", null, null);
                } catch (NoSuchMethodException e) {
                    MLog.e(TAG, "getResult: ", e);
                } catch (InvocationTargetException e) {
                    MLog.e(TAG, "getResult: ", e);
                } catch (IllegalAccessException e) {
                    MLog.e(TAG, "getResult: ", e);
                }
                return false;
            }

            // Uses the same reflective lookup as getResult. Any failure is logged and yields null,
            // so a null return cannot tell a failure from a prompt with no string.
            @Override
            public String getStringResult() {
                try {
                    return (String) ReflectionUtil.invokeObjectMethod(promptResult, android.webkit.JsPromptResult.class, "getStringResult", null, null);
                } catch (NoSuchMethodException e) {
                    MLog.e(TAG, "getStringResult: ", e);
                } catch (InvocationTargetException e) {
                    MLog.e(TAG, "getStringResult: ", e);
                } catch (IllegalAccessException e) {
                    MLog.e(TAG, "getStringResult: ", e);
                }
                return null;
            }

            // Hands the text to the platform prompt result's confirm(String), which records the
            // string and confirms the prompt in one call.
            @Override
            public void confirm(String result) {
                promptResult.confirm(result);
            }
        };
    }

}
