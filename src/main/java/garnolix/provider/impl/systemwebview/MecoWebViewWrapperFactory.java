/*
 * Adapts a core meco web view to the garnolix MecoWebView and WebViewWrapper interfaces, so
 * garnolix callers drive the core view through one object. wrap builds each instance around an
 * outer garnolix WebView. The constructor creates an InternalWebViewImpl on that view's Context,
 * registers itself on it and wraps its MecoSettings. Most methods forward straight to that core
 * view, while listener and client setters wrap garnolix callbacks in meco ones that hand client
 * code the outer WebView instead of the core view. Web messaging and cached-image lookup reach the
 * core's WebViewProvider by reflection, and the nested WebSettingsWrapper maps settings,
 * converting enums by ordinal.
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
import android.net.http.SslError;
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
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;
import com.android.meco.base.settings.MecoExtension;
import com.android.meco.base.settings.MecoSettings;
import com.android.meco.base.utils.ReflectionUtil;

import java.util.List;
import java.util.Map;

import meco.logger.MLog;
import meco.logger.MecoShell;
import meco.webkit.HttpAuthHandler;
import meco.webkit.JsPromptResult;
import meco.webkit.MecoImageDownloadCallback;
import meco.webkit.SslErrorHandler;
import meco.webkit.WebMessage;
import meco.webkit.WebMessagePort;
import meco.webkit.WebResourceError;
import meco.webkit.WebViewProvider;

import garnolix.core.settings.ForwardingMecoSettings;
import garnolix.provider.GetCacheImageCallback;
import garnolix.provider.MecoWebView;
import garnolix.provider.WebViewWrapper;
import garnolix.provider.impl.InternalWebViewImpl;
import garnolix.webkit.JsResult;
import garnolix.webkit.TouchEventDelegate;
import garnolix.webkit.WebChromeClient;
import garnolix.webkit.WebSettings;
import garnolix.webkit.WebView;
import garnolix.webkit.WebViewClient;
import garnolix.webkit.extension.OnScrollChangeListener;

/**
 * 将 Meco 的 InternalWebViewImpl 包装为 garnolix 的 MecoWebView 接口实现
 */
public class MecoWebViewWrapperFactory implements MecoWebView, WebViewWrapper {
    /**
     * Log tag shared by every MLog call in this class: the getCacheImage warnings and errors and
     * the failure log in getWebViewProvider.
     */
    private final static String TAG = "Meco." + "InternalWebViewWrapper";

    /**
     * Passed as the first int argument of the reflective downloadImage call in getCacheImage.
     * Every request uses this same value, whatever the URL or caller.
     */
    private static final int IMAGE_DOWNLOAD_SIZE = 714;

    /**
     * The core view that nearly every method here forwards to. It is created once in the
     * constructor and the field is final, so one wrapper owns exactly one core view for its whole
     * life, and getView hands out this same instance.
     */
    private final InternalWebViewImpl internalWebView;
    /**
     * Cache for the core's provider, filled by the first successful lookup in getWebViewProvider.
     * If the lookup throws or the field holds null, this stays null and the next call tries the
     * reflection again.
     */
    @Nullable
    private WebViewProvider webViewProvider;
    /**
     * Built on the first getSettings call and reused afterwards, so every caller gets the same
     * WebSettingsWrapper over the core's settings object.
     */
    @Nullable
    private WebSettingsWrapper settingsWrapper;
    /**
     * The garnolix client exactly as passed to setWebChromeClient, kept only so getWebChromeClient
     * can return it. The core holds an adapter built around it, not this object. It stays null
     * until a client is set.
     */
    private WebChromeClient webChromeClient;
    /**
     * Same role as webChromeClient for setWebViewClient: getWebViewClient returns this raw client,
     * while the core receives the adapter. It is null until a client is set.
     */
    private WebViewClient webViewClient;
    /**
     * The outer garnolix WebView. Adapters pass it to client callbacks in place of the core's view.
     */
    private final WebView webView;
    /**
     * Built once in the constructor around the core's MecoSettings. getMecoSettings returns this
     * forwarding wrapper, so callers never receive the core settings object from this class.
     */
    private final ForwardingMecoSettings mecoSettings;

    /**
     * Private, so instances come only from wrap. The steps run in a fixed order: the outer view is
     * stored first, the core view is built from its Context, the wrapper is registered on that
     * core view, and only then are the core's MecoSettings read.
     */
    private MecoWebViewWrapperFactory(WebView webView) {
        this.webView = webView;
        // A null webView throws NullPointerException here at getContext, before any core view
        // exists.
        this.internalWebView = new InternalWebViewImpl(webView.getContext());
        internalWebView.setWrapper(this);

        // Reads the settings from the core view created two lines above, so this line must stay
        // after that construction.
        this.mecoSettings = new ForwardingMecoSettings(internalWebView.getMecoSettings());
    }

    /**
     * Static bridge used by the chrome client adapter. Each call builds a new garnolix JsResult
     * around mecoJsResult.
     */
    public static JsResult wrapJsResult(MecoWebViewWrapperFactory wrapper, meco.webkit.JsResult mecoJsResult) {
        // Only delegates to the instance method createJsResult. A null wrapper throws
        // NullPointerException here.
        return wrapper.createJsResult(mecoJsResult);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        internalWebView.addJavascriptInterface(object, name);
    }

    @Override
    public boolean canGoBack() {
        return internalWebView.canGoBack();
    }

    /**
     * steps is passed to the core unchanged, with no range check in this class.
     */
    @Override
    public boolean canGoBackOrForward(int steps) {
        return internalWebView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return internalWebView.canGoForward();
    }

    @Override
    public boolean canZoomIn() {
        return internalWebView.canZoomIn();
    }

    @Override
    public boolean canZoomOut() {
        return internalWebView.canZoomOut();
    }

    @Override
    public Picture capturePicture() {
        return internalWebView.capturePicture();
    }

    @Override
    public Picture captureViewportPicture() {
        return internalWebView.captureViewportPicture();
    }

    /**
     * When callback is null nothing reaches the core, so no capture starts. Otherwise a meco
     * callback relays both phases in order: beginCapture with the core's content view, then
     * endCapture with the picture, which may be null.
     */
    @Override
    public void captureWholePicture(final WebView.CapturePictureCallback callback) {
        if (callback != null) {
            internalWebView.captureWholePicture(new meco.webkit.WebView.CapturePictureCallback() {
                @Override
                public void beginCapture(@NonNull View contentView) {
                    callback.beginCapture(contentView);
                }

                @Override
                public void endCapture(@Nullable Picture picture) {
                    callback.endCapture(picture);
                }
            });
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        internalWebView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        internalWebView.clearFormData();
    }

    @Override
    public void clearHistory() {
        internalWebView.clearHistory();
    }

    @Override
    public void clearMatches() {
        internalWebView.clearMatches();
    }

    @Override
    public void clearSslPreferences() {
        internalWebView.clearSslPreferences();
    }

    @Override
    public void clearView() {
        internalWebView.clearView();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return internalWebView.computeHorizontalScrollExtent();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return internalWebView.computeHorizontalScrollOffset();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return internalWebView.computeHorizontalScrollRange();
    }

    @Override
    public void computeScroll() {
        internalWebView.computeScroll();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return internalWebView.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return internalWebView.computeVerticalScrollOffset();
    }

    @Override
    public int computeVerticalScrollRange() {
        return internalWebView.computeVerticalScrollRange();
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return internalWebView.copyBackForwardList();
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter() {
        return internalWebView.createPrintDocumentAdapter();
    }

    /**
     * Returns an empty array, not null, in two cases: the caller is off the main thread, or the
     * provider cannot be found. On the main thread with a provider, it returns whatever the
     * provider's createWebMessageChannel gives back.
     */
    @Override
    @Nullable
    public WebMessagePort[] createWebMessageChannel() {
        WebMessagePort[] channel = new WebMessagePort[0];
        // Compares the calling thread's Looper with the main Looper. A worker thread without a
        // Looper gets null from myLooper, which also fails the check, so the empty default is
        // returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WebViewProvider provider = getWebViewProvider();
            if (provider != null) {
                channel = provider.createWebMessageChannel();
            }
        }
        return channel;
    }

    /**
     * Forwards teardown to the core view. The wrapper keeps its references to the core view, the
     * clients and the cached provider afterwards.
     */
    @Override
    public void destroy() {
        internalWebView.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return internalWebView.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return internalWebView.dispatchTouchEvent(event);
    }

    @Override
    public void documentHasImages(Message response) {
        internalWebView.documentHasImages(response);
    }

    /**
     * script and callback reach the core unchanged. The callback is the android.webkit
     * ValueCallback type, so no adapter is needed.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        internalWebView.evaluateJavascript(script, callback);
    }

    @Override
    public int findAll(String find) {
        return internalWebView.findAll(find);
    }

    @Override
    public void findAllAsync(String find) {
        internalWebView.findAllAsync(find);
    }

    @Override
    public View findFocus() {
        return internalWebView.findFocus();
    }

    @Override
    public void findNext(boolean forward) {
        internalWebView.findNext(forward);
    }

    @Override
    public void flingScroll(int vx, int vy) {
        internalWebView.flingScroll(vx, vy);
    }

    @Override
    public void freeMemory() {
        internalWebView.freeMemory();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return internalWebView.getAccessibilityClassName();
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        return internalWebView.getAccessibilityNodeProvider();
    }

    /**
     * Returns -1 in three cases: callback is null, the provider class has no downloadImage with
     * the exact parameter list below, or any other exception happens during the call. Otherwise it
     * returns the int that downloadImage returns. The image arrives later through callback, not
     * through the return value.
     */
    @Override
    public int getCacheImage(String requestImageUrl, GetCacheImageCallback callback) {
        if (callback == null) {
            MLog.w(TAG, "getCacheImage: callback is null, return now");
            return -1;
        }

        // The try also covers a null provider: getClass on null throws NullPointerException, which
        // the generic catch turns into a -1 result.
        try {
            // 通过反射调用内核 WebViewProvider 的 downloadImage 获取缓存图片
            WebViewProvider provider = internalWebView.getWebViewProvider();

            Class<?> providerClass = internalWebView.getWebViewProvider().getClass();

            // The reflective lookup matches this parameter list exactly: String, primitive
            // boolean, two primitive ints, then the callback type. Changing any entry or its order
            // makes the lookup throw NoSuchMethodException, and the method returns -1.
            Class<?>[] clazzArray = new Class[]{String.class,
                    boolean.class,
                    int.class,
                    int.class,
                    MecoImageDownloadCallback.class
            };

            // Arguments line up position by position with clazzArray: the URL, false,
            // IMAGE_DOWNLOAD_SIZE, 2, then the adapter callback. The boxed values are unboxed to
            // match the primitive parameter types.
            Object[] objectArray = new Object[]{requestImageUrl, false,
                    IMAGE_DOWNLOAD_SIZE, 2, new MecoImageDownloadCallback() {
                @Override
                public void onFinishDownloadImage(int requestId, int status, String url, List<Bitmap> bitmaps, List<Rect> rects) {
                    // Reduces the core result to a flag and at most one bitmap, and drops status
                    // and rects. For example, a list of three bitmaps gives true and the first
                    // bitmap, an empty list gives false and null, and a null list also gives false
                    // and null.
                    callback.onFinishGetImage(requestId, bitmaps != null && !bitmaps.isEmpty(), url,
                            bitmaps != null && bitmaps.size() >= 1 ? bitmaps.get(0) : null);
                }
            }};

            // The Object result is cast to Integer and unboxed. If downloadImage returns null, the
            // unboxing throws NullPointerException, which the generic catch handles, so the method
            // returns -1.
            int ret = (int) ReflectionUtil.invokeObjectMethod(provider, providerClass, "downloadImage",
                    clazzArray, objectArray);

            return ret;
        } catch (NoSuchMethodException e) {
            MLog.w(TAG, "getCacheImage: no method, maybe meco core is old version, current core ver " +
                    MecoShell.getInstance().getMecoCoreVersion(), e);
        } catch (Exception e) {
            // Any other reflection or invocation failure is logged as an error. It also falls
            // through to the -1 below.
            MLog.e(TAG, "getCacheImage: reflect failed", e);
        }
        return -1;
    }

    @Override
    public SslCertificate getCertificate() {
        return internalWebView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return internalWebView.getContentHeight();
    }

    @Override
    public int getContentWidth() {
        return internalWebView.getContentWidth();
    }

    @Override
    public Bitmap getFavicon() {
        return internalWebView.getFavicon();
    }

    /**
     * Returns the core view's Handler, not one owned by this wrapper.
     */
    @Override
    public Handler getHandler() {
        return internalWebView.getHandler();
    }

    @Override
    public WebView.HitTestResult getHitTestResult() {
        // Builds a new garnolix HitTestResult on every call and copies only extra and type from the
        // core's result. Later changes to the core object are not reflected in it.
        meco.webkit.WebView.HitTestResult mecoHitTestResult = internalWebView.getHitTestResult();
        WebView.HitTestResult hitTestResult = new WebView.HitTestResult();
        hitTestResult.setExtra(mecoHitTestResult.getExtra());
        hitTestResult.setType(mecoHitTestResult.getType());
        return hitTestResult;
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return internalWebView.getHttpAuthUsernamePassword(host, realm);
    }

    /**
     * Not part of the MecoWebView overrides here: a direct passthrough that returns the core's
     * extension object as is.
     */
    public MecoExtension getMecoExtension() {
        return internalWebView.getMecoExtension();
    }

    /**
     * Returns the same ForwardingMecoSettings instance on every call.
     */
    @Override
    public MecoSettings getMecoSettings() {
        return mecoSettings;
    }

    @Override
    public String getOriginalUrl() {
        return internalWebView.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return internalWebView.getProgress();
    }

    @Override
    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return internalWebView.getRendererPriorityWaivedWhenNotVisible();
    }

    @Override
    public int getRendererRequestedPriority() {
        return internalWebView.getRendererRequestedPriority();
    }

    @Override
    public float getScale() {
        return internalWebView.getScale();
    }

    /**
     * The first call wraps the core's settings and caches the wrapper, and later calls return that
     * cached object. Changes made through any reference therefore reach the same core settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public WebSettings getSettings() {
        if (settingsWrapper == null) {
            settingsWrapper = new WebSettingsWrapper(internalWebView.getSettings());
        }
        return settingsWrapper;
    }

    @Override
    public String getTitle() {
        return internalWebView.getTitle();
    }

    @Override
    public String getUrl() {
        return internalWebView.getUrl();
    }

    /**
     * The cast is unchecked because of erasure, so it never fails here. If a caller picks a T that
     * InternalWebViewImpl is not, the ClassCastException appears where the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T getView() {
        return (T) internalWebView;
    }

    /**
     * Returns the raw garnolix client, not the adapter installed on the core. It is null if
     * setWebChromeClient was never called.
     */
    @Override
    public WebChromeClient getWebChromeClient() {
        //TODO 是否需要返回Wrapper的对象
        return webChromeClient;
    }

    /**
     * Prefers the core's web scroll value, which may be null. When it is null, the method falls
     * back to the View scrollX of the same core view. For example, a null web value and a view
     * scroll of 120 give 120.
     */
    @Override
    public int getWebScrollX() {
        return internalWebView.getWebScrollX() != null ? internalWebView.getWebScrollX() : internalWebView.getScrollX();
    }

    /**
     * Same fallback as getWebScrollX, applied to the vertical axis.
     */
    @Override
    public int getWebScrollY() {
        return internalWebView.getWebScrollY() != null ? internalWebView.getWebScrollY() : internalWebView.getScrollY();
    }

    @Override
    public Looper getWebViewLooper() {
        return internalWebView.getWebViewLooper();
    }

    /**
     * Constant: reports MECO whatever the state of the core view.
     */
    @Override
    public WebViewType getWebViewType() {
        return WebViewType.MECO;
    }

    /**
     * Returns the raw garnolix client, not the adapter given to the core. It is null before
     * setWebViewClient.
     */
    @Override
    public WebViewClient getWebViewClient() {
        //TODO 是否需要返回Wrapper的对象
        return webViewClient;
    }

    /**
     * The outer view given to wrap. It is the same object the static getWebView returns and the
     * one every client adapter passes to callbacks.
     */
    public WebView getXWebView() {
        return webView;
    }

    @Override
    public void goBack() {
        internalWebView.goBack();
    }

    @Override
    public void goBackOrForward(int steps) {
        internalWebView.goBackOrForward(steps);
    }

    @Override
    public void goForward() {
        internalWebView.goForward();
    }

    @Override
    public void invokeZoomPicker() {
        internalWebView.invokeZoomPicker();
    }

    @Override
    public boolean isPrivateBrowsingEnabled() {
        return internalWebView.isPrivateBrowsingEnabled();
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        internalWebView.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        internalWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * The header map goes to the core as given. The single-argument loadUrl further down is a
     * separate forwarder.
     */
    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        internalWebView.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * From here the View input and lifecycle hooks forward to the core view and return its result
     * unchanged. None of them adds handling of its own.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return internalWebView.onCheckIsTextEditor();
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        internalWebView.onChildViewAdded(parent, child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        internalWebView.onChildViewRemoved(parent, child);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return internalWebView.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return internalWebView.onDragEvent(event);
    }

    @Override
    public void onFinishTemporaryDetach() {
        internalWebView.onFinishTemporaryDetach();
    }

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        return internalWebView.onGenericMotionEvent(event);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        internalWebView.onGlobalFocusChanged(oldFocus, newFocus);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return internalWebView.onHoverEvent(event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        internalWebView.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        internalWebView.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return internalWebView.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return internalWebView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return internalWebView.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return internalWebView.onKeyUp(keyCode, event);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        internalWebView.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * Pause and resume forward to the core view only. pauseTimers and resumeTimers below are
     * separate calls.
     */
    @Override
    public void onPause() {
        internalWebView.onPause();
    }

    @Override
    public void onResume() {
        internalWebView.onResume();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        internalWebView.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void onStartTemporaryDetach() {
        internalWebView.onStartTemporaryDetach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return internalWebView.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return internalWebView.onTrackballEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        internalWebView.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return internalWebView.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean overlayHorizontalScrollbar() {
        return internalWebView.overlayHorizontalScrollbar();
    }

    @Override
    public boolean overlayVerticalScrollbar() {
        return internalWebView.overlayVerticalScrollbar();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return internalWebView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return internalWebView.pageUp(top);
    }

    @Override
    public void pauseTimers() {
        internalWebView.pauseTimers();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return internalWebView.performAccessibilityAction(action, arguments);
    }

    @Override
    public boolean performLongClick() {
        return internalWebView.performLongClick();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        internalWebView.postUrl(url, postData);
    }

    /**
     * An adapter is registered even when callback is null. The null check runs when the core
     * completes, so a null callback only makes that completion a no-op. The core's requestId is
     * passed back to the callback as reported.
     */
    @Override
    public void postVisualStateCallback(long requestId, final WebView.VisualStateCallback callback) {
        internalWebView.postVisualStateCallback(requestId, new meco.webkit.WebView.VisualStateCallback() {
            @Override
            public void onComplete(long requestId) {
                if (callback != null) {
                    callback.onComplete(requestId);
                }
            }
        });
    }

    /**
     * Does nothing at all off the main thread or when the provider is unavailable. The caller gets
     * no return value or exception here; only a failed provider lookup is logged, inside
     * getWebViewProvider.
     */
    @Override
    public void postWebMessage(@NonNull WebMessage webMessage, @NonNull Uri targetUri) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            WebViewProvider provider = getWebViewProvider();
            if (provider != null) {
                provider.postMessageToMainFrame(webMessage, targetUri);
            }
        }
    }

    @Override
    public void reload() {
        internalWebView.reload();
    }

    @Override
    public void removeJavascriptInterface(String name) {
        internalWebView.removeJavascriptInterface(name);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return internalWebView.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return internalWebView.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void requestFocusNodeHref(Message msg) {
        internalWebView.requestFocusNodeHref(msg);
    }

    @Override
    public void requestImageRef(Message msg) {
        internalWebView.requestImageRef(msg);
    }

    /**
     * The Bundle and the returned history list pass straight through. saveState and restoreState
     * are expected to be used as a pair on the core view.
     */
    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        return internalWebView.restoreState(inState);
    }

    @Override
    public void resumeTimers() {
        internalWebView.resumeTimers();
    }

    @Override
    public void savePassword(String host, String username, String password) {
        internalWebView.savePassword(host, username, password);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        return internalWebView.saveState(outState);
    }

    @Override
    public void saveWebArchive(String filename) {
        internalWebView.saveWebArchive(filename);
    }

    @Override
    public void scrollBy(int x, int y) {
        internalWebView.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        internalWebView.scrollTo(x, y);
    }

    @Override
    public void setBackgroundColor(int color) {
        internalWebView.setBackgroundColor(color);
    }

    @Override
    public void setCertificate(SslCertificate certificate) {
        internalWebView.setCertificate(certificate);
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        internalWebView.setDownloadListener(listener);
    }

    /**
     * Always installs an adapter on the core. With a null findListener the adapter simply drops
     * every result, so passing null does not remove the core's listener.
     */
    @Override
    public void setFindListener(final WebView.FindListener findListener) {
        meco.webkit.WebView.FindListener mecoFindListener = new meco.webkit.WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                if (findListener != null) {
                    findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                }
            }
        };
        internalWebView.setFindListener(mecoFindListener);
    }

    @Override
    public void setHorizontalScrollbarOverlay(boolean overlay) {
        internalWebView.setHorizontalScrollbarOverlay(overlay);
    }

    @Override
    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        internalWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        internalWebView.setInitialScale(scaleInPercent);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        internalWebView.setLayerType(layerType, paint);
    }

    @Override
    public void setMapTrackballToArrowKeys(boolean setMap) {
        internalWebView.setMapTrackballToArrowKeys(setMap);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        internalWebView.setNetworkAvailable(networkUp);
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        internalWebView.setOnLongClickListener(l);
    }

    /**
     * Unlike the picture and find listeners, this garnolix listener goes to the core directly,
     * with no adapter.
     */
    @Override
    public void setOnScrollChangeListener(@Nullable OnScrollChangeListener listener) {
        internalWebView.setOnScrollChangeListener(listener);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        internalWebView.setOnTouchListener(l);
    }

    @Override
    public void setOverScrollMode(int overscrollMode) {
        internalWebView.setOverScrollMode(overscrollMode);
    }

    /**
     * The listener receives the outer garnolix WebView, not the meco view the core passes in.
     */
    @Override
    public void setPictureListener(final WebView.PictureListener pictureListener) {
        // The adapter is installed even when pictureListener is null. A null listener then throws
        // NullPointerException the first time the core reports a new picture.
        meco.webkit.WebView.PictureListener mecoPictureListener = new meco.webkit.WebView.PictureListener() {
            @Override
            public void onNewPicture(@NonNull meco.webkit.WebView webView, @NonNull Picture picture) {
                pictureListener.onNewPicture(MecoWebViewWrapperFactory.this.webView, picture);
            }
        };
        internalWebView.setPictureListener(mecoPictureListener);
    }

    @Override
    public void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible) {
        internalWebView.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible);
    }

    @Override
    public void setScrollBarStyle(int style) {
        internalWebView.setScrollBarStyle(style);
    }

    /**
     * The garnolix delegate is handed to the core directly, without conversion.
     */
    @Override
    public void setTouchEventDelegate(@NonNull TouchEventDelegate delegate) {
        internalWebView.setTouchEventDelegate(delegate);
    }

    @Override
    public void setVerticalScrollbarOverlay(boolean overlay) {
        internalWebView.setVerticalScrollbarOverlay(overlay);
    }

    /**
     * The raw client is kept for getWebChromeClient(), while the core receives this adapter. Each
     * callback that carries a view is redirected to the outer webView, so client code only ever
     * sees the garnolix WebView. The adapter calls client without a null check, so it expects a
     * non-null client.
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        this.webChromeClient = client;
        // Every override below calls client with no null check, so a null client makes the first
        // core callback throw NullPointerException.
        meco.webkit.WebChromeClient mecoWebChromeClient = new meco.webkit.WebChromeClient() {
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

            // The window argument from the core is ignored. The client always receives the outer
            // view, which is this wrapper's webView.
            @Override
            public void onCloseWindow(meco.webkit.WebView window) {
                client.onCloseWindow(webView);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                client.onConsoleMessage(message, lineNumber, sourceID);
            }

            // The core's view is replaced by the outer view. The flags and resultMsg pass through,
            // and the client's boolean goes back to the core.
            @Override
            public boolean onCreateWindow(meco.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return client.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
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

            @Override
            public boolean onJsAlert(meco.webkit.WebView view, String url, String message, meco.webkit.JsResult result) {
                // Each alert gets a new garnolix JsResult whose cancel and confirm act on the core's
                // result. Resolving it in client therefore resolves the core's dialog.
                return client.onJsAlert(webView, url, message, wrapJsResult(MecoWebViewWrapperFactory.this, result));
            }

            // Uses the same JsResult bridge as onJsAlert, so confirming or cancelling in the
            // client leaves the unload dialog decided in the core.
            @Override
            public boolean onJsBeforeUnload(meco.webkit.WebView view, String url, String message, meco.webkit.JsResult result) {
                return client.onJsBeforeUnload(webView, url, message, wrapJsResult(MecoWebViewWrapperFactory.this, result));
            }

            @Override
            public boolean onJsConfirm(meco.webkit.WebView view, String url, String message, meco.webkit.JsResult result) {
                return client.onJsConfirm(webView, url, message, wrapJsResult(MecoWebViewWrapperFactory.this, result));
            }

            // Wraps the core's prompt result in a new garnolix JsPromptResult that was built with
            // null. Every overridden method forwards to the core result. For example, the client
            // calling confirm("abc") runs result.confirm("abc") in the core.
            @Override
            public boolean onJsPrompt(meco.webkit.WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                return client.onJsPrompt(webView, url, message, defaultValue, new garnolix.webkit.JsPromptResult(null) {
                    @Override
                    public void cancel() {
                        result.cancel();
                    }

                    @Override
                    public void confirm(String value) {
                        result.confirm(value);
                    }

                    @Override
                    public boolean getResult() {
                        return result.getResult();
                    }

                    @Override
                    public String getStringResult() {
                        return result.getStringResult();
                    }

                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });
            }

            @Override
            public boolean onJsTimeout() {
                return client.onJsTimeout();
            }

            // PermissionRequest is the android.webkit type, so it is passed through unchanged.
            // Granting or denying it acts on the core's request.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                client.onPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                client.onPermissionRequestCanceled(request);
            }

            // Progress values are passed through as the core reports them, and only the view is
            // swapped for the outer webView.
            @Override
            public void onProgressChanged(meco.webkit.WebView view, int newProgress) {
                client.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }

            @Override
            public void onReceivedIcon(meco.webkit.WebView view, Bitmap icon) {
                client.onReceivedIcon(webView, icon);
            }

            @Override
            public void onReceivedTitle(meco.webkit.WebView view, String title) {
                client.onReceivedTitle(webView, title);
            }

            @Override
            public void onReceivedTouchIconUrl(meco.webkit.WebView view, String url, boolean precomposed) {
                client.onReceivedTouchIconUrl(webView, url, precomposed);
            }

            @Override
            public void onRequestFocus(meco.webkit.WebView view) {
                client.onRequestFocus(webView);
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                // The core callback is wrapped in the garnolix interface. Hiding the custom view
                // through it still reaches the core.
                client.onShowCustomView(view, new WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }

            // filePathCallback goes to the client unchanged, so the chosen Uri[] is delivered
            // straight to the core. The params adapter forwards all six getters, including
            // createIntent, to the core's params.
            @Override
            public boolean onShowFileChooser(meco.webkit.WebView view, ValueCallback<Uri[]> filePathCallback, final FileChooserParams params) {
                return client.onShowFileChooser(webView, filePathCallback, new WebChromeClient.FileChooserParams() {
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

            // The ConsoleMessage form returns the client's boolean to the core. The three-argument
            // form above returns nothing.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return client.onConsoleMessage(consoleMessage);
            }

            // Same wrapping as the two-argument onShowCustomView. requestedOrientation is passed
            // through unchanged.
            @Override
            public void onShowCustomView(View view, int requestedOrientation, final CustomViewCallback callback) {
                client.onShowCustomView(view, requestedOrientation, new WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        callback.onCustomViewHidden();
                    }
                });
            }
        };
        // The core receives only the adapter. Calling setWebChromeClient again replaces both the
        // stored raw client and the adapter.
        internalWebView.setWebChromeClient(mecoWebChromeClient);
    }

    /**
     * Same pattern as setWebChromeClient. The raw client is stored for getWebViewClient, and the
     * core gets an adapter that passes the outer webView in place of its own view. The adapter
     * calls client with no null check, so a null client throws NullPointerException on the first
     * core callback.
     */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        this.webViewClient = client;
        meco.webkit.WebViewClient mecoWebViewClient = new meco.webkit.WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(meco.webkit.WebView view, String url, boolean isReload) {
                client.doUpdateVisitedHistory(webView, url, isReload);
            }

            @Override
            public void onFormResubmission(meco.webkit.WebView view, Message dontResend, Message resend) {
                client.onFormResubmission(webView, dontResend, resend);
            }

            @Override
            public void onLoadResource(meco.webkit.WebView view, String url) {
                client.onLoadResource(webView, url);
            }

            @Override
            public void onPageCommitVisible(meco.webkit.WebView view, String url) {
                client.onPageCommitVisible(webView, url);
            }

            @Override
            public void onPageFinished(meco.webkit.WebView view, String url) {
                client.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(meco.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedClientCertRequest(meco.webkit.WebView view, ClientCertRequest request) {
                client.onReceivedClientCertRequest(webView, request);
            }

            // The older error callback passes the error code, description and failing URL through
            // unchanged.
            @Override
            public void onReceivedError(meco.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(webView, errorCode, description, failingUrl);
            }

            // The garnolix handler forwards every method it overrides to the core handler. This
            // covers proceed and cancel, which settle the auth request, and also dispatchMessage,
            // handleMessage, getMessageName, sendMessageAtTime and toString, so messages sent
            // through the wrapper end up in the core's handler.
            @SuppressLint("HandlerLeak")
            @Override
            public void onReceivedHttpAuthRequest(meco.webkit.WebView view, final HttpAuthHandler handler, String host, String realm) {
                client.onReceivedHttpAuthRequest(webView, new garnolix.webkit.HttpAuthHandler() {
                    @Override
                    public void cancel() {
                        handler.cancel();
                    }

                    @Override
                    public void dispatchMessage(Message msg) {
                        handler.dispatchMessage(msg);
                    }

                    @Override
                    public String getMessageName(Message msg) {
                        return handler.getMessageName(msg);
                    }

                    @Override
                    public void handleMessage(Message msg) {
                        handler.handleMessage(msg);
                    }

                    @Override
                    public void proceed(String username, String password) {
                        handler.proceed(username, password);
                    }

                    @Override
                    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                        return handler.sendMessageAtTime(msg, uptimeMillis);
                    }

                    @Override
                    public String toString() {
                        return handler.toString();
                    }

                    // The client reads the core's flag through this override, not a value stored
                    // in the wrapper.
                    @Override
                    public boolean useHttpAuthUsernamePassword() {
                        return handler.useHttpAuthUsernamePassword();
                    }
                }, host, realm);
            }

            @Override
            public void onReceivedHttpError(meco.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                client.onReceivedHttpError(webView, request, errorResponse);
            }

            @Override
            public void onReceivedLoginRequest(meco.webkit.WebView view, String realm, String account, String args) {
                client.onReceivedLoginRequest(webView, realm, account, args);
            }

            // Forwards the same set of methods as the auth wrapper, with no-argument proceed.
            // Calling proceed or cancel on the wrapper decides the core's SSL error. The SslError
            // object is passed through unchanged.
            @SuppressLint("HandlerLeak")
            @Override
            public void onReceivedSslError(meco.webkit.WebView view, final SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(webView, new garnolix.webkit.SslErrorHandler() {
                    @Override
                    public void cancel() {
                        handler.cancel();
                    }

                    @Override
                    public void dispatchMessage(Message msg) {
                        handler.dispatchMessage(msg);
                    }

                    @Override
                    public String getMessageName(Message msg) {
                        return handler.getMessageName(msg);
                    }

                    @Override
                    public void handleMessage(Message msg) {
                        handler.handleMessage(msg);
                    }

                    @Override
                    public void proceed() {
                        handler.proceed();
                    }

                    @Override
                    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                        return handler.sendMessageAtTime(msg, uptimeMillis);
                    }

                    @Override
                    public String toString() {
                        return handler.toString();
                    }
                }, error);
            }

            // The client's boolean goes straight back to the core as the result of this callback.
            @Override
            public boolean onRenderProcessGone(meco.webkit.WebView view, RenderProcessGoneDetail detail) {
                return client.onRenderProcessGone(webView, detail);
            }

            @Override
            public void onScaleChanged(meco.webkit.WebView view, float oldScale, float newScale) {
                client.onScaleChanged(webView, oldScale, newScale);
            }

            @Override
            public void onTooManyRedirects(meco.webkit.WebView view, Message cancelMsg, Message continueMsg) {
                client.onTooManyRedirects(webView, cancelMsg, continueMsg);
            }

            @Override
            public void onUnhandledKeyEvent(meco.webkit.WebView view, KeyEvent event) {
                client.onUnhandledKeyEvent(webView, event);
            }

            // Two shouldInterceptRequest overloads exist. The String form and the
            // WebResourceRequest form further down each route to the matching client overload, and
            // each returns the client's response to the core.
            @Override
            public WebResourceResponse shouldInterceptRequest(meco.webkit.WebView view, String url) {
                return client.shouldInterceptRequest(webView, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(meco.webkit.WebView view, KeyEvent event) {
                return client.shouldOverrideKeyEvent(webView, event);
            }

            // Likewise, the String and WebResourceRequest forms of shouldOverrideUrlLoading go to
            // separate client overloads. The client's boolean decides the core's result.
            @Override
            public boolean shouldOverrideUrlLoading(meco.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(meco.webkit.WebView view, WebResourceRequest request, final WebResourceError error) {
                // Only the description and the error code are carried into the garnolix error.
                client.onReceivedError(webView, request, new garnolix.webkit.WebResourceError() {
                    @Override
                    public CharSequence getDescription() {
                        return error.getDescription();
                    }

                    @Override
                    public int getErrorCode() {
                        return error.getErrorCode();
                    }
                });
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(meco.webkit.WebView view, WebResourceRequest request) {
                return client.shouldInterceptRequest(webView, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(meco.webkit.WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(webView, request);
            }
        };

        // From this call on, the core sees only the adapter. A second call replaces both the
        // adapter and the stored raw client.
        internalWebView.setWebViewClient(mecoWebViewClient);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return internalWebView.shouldDelayChildPressedState();
    }

    @Override
    public boolean showFindDialog(String text, boolean showIme) {
        return internalWebView.showFindDialog(text, showIme);
    }

    @Override
    public void stopLoading() {
        internalWebView.stopLoading();
    }

    /**
     * The super_ methods call the core's call-prefixed entry points, not the plain forwarders such
     * as computeScroll above. Swapping the two kinds changes which core method runs.
     */
    @Override
    public void super_computeScroll() {
        internalWebView.callComputeScroll();
    }

    /**
     * Goes to the core's callDispatchTouchEvent and returns its result, which is separate from the
     * dispatchTouchEvent forwarder.
     */
    @Override
    public boolean super_dispatchTouchEvent(MotionEvent event) {
        return internalWebView.callDispatchTouchEvent(event);
    }

    @Override
    public boolean super_onInterceptTouchEvent(MotionEvent event) {
        return internalWebView.callOnInterceptTouchEvent(event);
    }

    @Override
    public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        internalWebView.callOnOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void super_onScrollChanged(int l, int t, int oldl, int oldt) {
        internalWebView.callOnScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean super_onTouchEvent(MotionEvent event) {
        return internalWebView.callOnTouchEvent(event);
    }

    /**
     * All nine arguments go to callOverScrollBy in the same order, and its boolean is returned.
     */
    @Override
    public boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return internalWebView.callOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public void zoomBy(float zoomFactor) {
        internalWebView.zoomBy(zoomFactor);
    }

    @Override
    public boolean zoomIn() {
        return internalWebView.zoomIn();
    }

    @Override
    public boolean zoomOut() {
        return internalWebView.zoomOut();
    }

    /**
     * The wrapper is itself the MecoWebView, so this returns this object and not the core view.
     */
    @Override
    public MecoWebView getMecoWebView() {
        return this;
    }

    /**
     * Static form of getXWebView. A null wrapperFactory throws NullPointerException.
     */
    public static WebView getWebView(MecoWebViewWrapperFactory wrapperFactory) {
        return wrapperFactory.webView;
    }

    @Override
    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return internalWebView.createPrintDocumentAdapter(documentName);
    }

    @Override
    public void loadUrl(String url) {
        internalWebView.loadUrl(url);
    }

    @Override
    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        internalWebView.saveWebArchive(basename, autoname, callback);
    }

    /**
     * The only way to build an instance. Each call creates a new core view, so wrapping the same
     * outer WebView twice gives two independent wrappers and two core views.
     */
    public static WebViewWrapper wrap(WebView webView) {
        return new MecoWebViewWrapperFactory(webView);
    }

    /**
     * Reads the mProvider field declared on meco.webkit.WebView from the core view by reflection.
     * A cached provider is returned without reflection. On an exception the message is logged and
     * null is returned, and because nothing is cached, the next call tries again.
     */
    @Nullable
    private WebViewProvider getWebViewProvider() {
        if (webViewProvider != null) {
            return webViewProvider;
        }
        try {
            webViewProvider = (WebViewProvider) ReflectionUtil.getFieldValue(meco.webkit.WebView.class, "mProvider", internalWebView);
        } catch (Exception e) {
            MLog.e(TAG, "error in get WebViewProvider", e.getMessage());
        }
        return webViewProvider;
    }

    /**
     * Builds a new garnolix JsResult, with null passed to its super constructor, on every call.
     * cancel, confirm and getResult forward to the core result, so the client settles the core's
     * dialog.
     */
    private JsResult createJsResult(final meco.webkit.JsResult mecoJsResult) {
        return new JsResult(null) {
            @Override
            public void cancel() {
                mecoJsResult.cancel();
            }

            @Override
            public void confirm() {
                mecoJsResult.confirm();
            }

            @Override
            public boolean getResult() {
                return mecoJsResult.getResult();
            }
        };
    }

    /**
     * Adapts meco.webkit.WebSettings to the garnolix WebSettings API by forwarding every call to
     * delegate. Enum values cross between the two APIs by ordinal, so each garnolix enum must declare
     * its constants in the same order as its meco counterpart. A reordered constant maps to the
     * wrong setting. An ordinal past the end of the other enum throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class WebSettingsWrapper extends WebSettings {

        /**
         * The core settings object that receives every call. It is never null-checked here, so a
         * null delegate throws NullPointerException on the first method called.
         */
        private final meco.webkit.WebSettings delegate;

        /**
         * The delegate is stored as given. getSettings creates the one instance per wrapper.
         */
        public WebSettingsWrapper(meco.webkit.WebSettings delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean enableSmoothTransition() {
            return delegate.enableSmoothTransition();
        }

        @Override
        public boolean getAllowContentAccess() {
            return delegate.getAllowContentAccess();
        }

        @Override
        public boolean getAllowFileAccess() {
            return delegate.getAllowFileAccess();
        }

        @Override
        public boolean getAllowFileAccessFromFileURLs() {
            return delegate.getAllowFileAccessFromFileURLs();
        }

        @Override
        public boolean getAllowUniversalAccessFromFileURLs() {
            return delegate.getAllowUniversalAccessFromFileURLs();
        }

        @Override
        public boolean getBlockNetworkImage() {
            return delegate.getBlockNetworkImage();
        }

        @Override
        public boolean getBlockNetworkLoads() {
            return delegate.getBlockNetworkLoads();
        }

        @Override
        public boolean getBuiltInZoomControls() {
            return delegate.getBuiltInZoomControls();
        }

        /**
         * Int settings such as the cache mode pass through unchanged, with no mapping. Only the
         * enum settings are translated.
         */
        @Override
        public int getCacheMode() {
            return delegate.getCacheMode();
        }

        @Override
        public String getCursiveFontFamily() {
            return delegate.getCursiveFontFamily();
        }

        @Override
        public boolean getDatabaseEnabled() {
            return delegate.getDatabaseEnabled();
        }

        @Override
        public String getDatabasePath() {
            return delegate.getDatabasePath();
        }

        @Override
        public int getDefaultFixedFontSize() {
            return delegate.getDefaultFixedFontSize();
        }

        @Override
        public int getDefaultFontSize() {
            return delegate.getDefaultFontSize();
        }

        @Override
        public String getDefaultTextEncodingName() {
            return delegate.getDefaultTextEncodingName();
        }

        /**
         * Maps the core constant to the garnolix one by position. For example, a core value with
         * ordinal 1 returns ZoomDensity.values()[1]. A null from the delegate throws
         * NullPointerException at ordinal.
         */
        @Override
        public ZoomDensity getDefaultZoom() {
            return ZoomDensity.values()[delegate.getDefaultZoom().ordinal()];
        }

        @Override
        public int getDisabledActionModeMenuItems() {
            return delegate.getDisabledActionModeMenuItems();
        }

        @Override
        public boolean getDisplayZoomControls() {
            return delegate.getDisplayZoomControls();
        }

        @Override
        public boolean getDomStorageEnabled() {
            return delegate.getDomStorageEnabled();
        }

        @Override
        public String getFantasyFontFamily() {
            return delegate.getFantasyFontFamily();
        }

        @Override
        public String getFixedFontFamily() {
            return delegate.getFixedFontFamily();
        }

        @Override
        public boolean getJavaScriptCanOpenWindowsAutomatically() {
            return delegate.getJavaScriptCanOpenWindowsAutomatically();
        }

        @Override
        public boolean getJavaScriptEnabled() {
            return delegate.getJavaScriptEnabled();
        }

        /**
         * Same positional mapping as getDefaultZoom, here applied to LayoutAlgorithm.
         */
        @Override
        public LayoutAlgorithm getLayoutAlgorithm() {
            return LayoutAlgorithm.values()[delegate.getLayoutAlgorithm().ordinal()];
        }

        @Override
        public boolean getLightTouchEnabled() {
            return delegate.getLightTouchEnabled();
        }

        @Override
        public boolean getLoadWithOverviewMode() {
            return delegate.getLoadWithOverviewMode();
        }

        @Override
        public boolean getLoadsImagesAutomatically() {
            return delegate.getLoadsImagesAutomatically();
        }

        @Override
        public boolean getMediaPlaybackRequiresUserGesture() {
            return delegate.getMediaPlaybackRequiresUserGesture();
        }

        @Override
        public int getMinimumFontSize() {
            return delegate.getMinimumFontSize();
        }

        @Override
        public int getMinimumLogicalFontSize() {
            return delegate.getMinimumLogicalFontSize();
        }

        /**
         * Returns the core's int mode as is, with no translation.
         */
        @Override
        public int getMixedContentMode() {
            return delegate.getMixedContentMode();
        }

        @Override
        public boolean getOffscreenPreRaster() {
            return delegate.getOffscreenPreRaster();
        }

        /**
         * Positional mapping into PluginState. The garnolix constant at the core's ordinal is
         * returned.
         */
        @Override
        public PluginState getPluginState() {
            return PluginState.values()[delegate.getPluginState().ordinal()];
        }

        @Override
        public boolean getSafeBrowsingEnabled() {
            return delegate.getSafeBrowsingEnabled();
        }

        @Override
        public String getSansSerifFontFamily() {
            return delegate.getSansSerifFontFamily();
        }

        @Override
        public boolean getSaveFormData() {
            return delegate.getSaveFormData();
        }

        @Override
        public boolean getSavePassword() {
            return delegate.getSavePassword();
        }

        @Override
        public String getSerifFontFamily() {
            return delegate.getSerifFontFamily();
        }

        @Override
        public String getStandardFontFamily() {
            return delegate.getStandardFontFamily();
        }

        @Override
        public int getTextZoom() {
            return delegate.getTextZoom();
        }

        @Override
        public boolean getUseWideViewPort() {
            return delegate.getUseWideViewPort();
        }

        /**
         * The user agent string comes back exactly as the core reports it.
         */
        @Override
        public String getUserAgentString() {
            return delegate.getUserAgentString();
        }

        @Override
        public void setAllowContentAccess(boolean allow) {
            delegate.setAllowContentAccess(allow);
        }

        @Override
        public void setAllowFileAccess(boolean allow) {
            delegate.setAllowFileAccess(allow);
        }

        @Override
        public void setAllowFileAccessFromFileURLs(boolean flag) {
            delegate.setAllowFileAccessFromFileURLs(flag);
        }

        @Override
        public void setAllowUniversalAccessFromFileURLs(boolean flag) {
            delegate.setAllowUniversalAccessFromFileURLs(flag);
        }

        /**
         * The app cache setters forward their arguments unchanged, as the other plain setters do.
         */
        @Override
        public void setAppCacheEnabled(boolean flag) {
            delegate.setAppCacheEnabled(flag);
        }

        @Override
        public void setAppCacheMaxSize(long appCacheMaxSize) {
            delegate.setAppCacheMaxSize(appCacheMaxSize);
        }

        @Override
        public void setAppCachePath(String appCachePath) {
            delegate.setAppCachePath(appCachePath);
        }

        @Override
        public void setBlockNetworkImage(boolean flag) {
            delegate.setBlockNetworkImage(flag);
        }

        @Override
        public void setBlockNetworkLoads(boolean flag) {
            delegate.setBlockNetworkLoads(flag);
        }

        @Override
        public void setBuiltInZoomControls(boolean enabled) {
            delegate.setBuiltInZoomControls(enabled);
        }

        /**
         * The mode int reaches the core unchanged, so values must already be in the core's
         * numbering.
         */
        @Override
        public void setCacheMode(int mode) {
            delegate.setCacheMode(mode);
        }

        @Override
        public void setCursiveFontFamily(String font) {
            delegate.setCursiveFontFamily(font);
        }

        @Override
        public void setDatabaseEnabled(boolean flag) {
            delegate.setDatabaseEnabled(flag);
        }

        @Override
        public void setDatabasePath(String databasePath) {
            delegate.setDatabasePath(databasePath);
        }

        @Override
        public void setDefaultFixedFontSize(int size) {
            delegate.setDefaultFixedFontSize(size);
        }

        @Override
        public void setDefaultFontSize(int size) {
            delegate.setDefaultFontSize(size);
        }

        @Override
        public void setDefaultTextEncodingName(String encoding) {
            delegate.setDefaultTextEncodingName(encoding);
        }

        @Override
        public void setDefaultZoom(ZoomDensity zoom) {
            // This is the reverse of getDefaultZoom: the garnolix ordinal selects the meco constant.
            // A null zoom throws NullPointerException at ordinal().
            delegate.setDefaultZoom(meco.webkit.WebSettings.ZoomDensity.values()[zoom.ordinal()]);
        }

        @Override
        public void setDisabledActionModeMenuItems(int menuItems) {
            delegate.setDisabledActionModeMenuItems(menuItems);
        }

        @Override
        public void setDisplayZoomControls(boolean enabled) {
            delegate.setDisplayZoomControls(enabled);
        }

        @Override
        public void setDomStorageEnabled(boolean flag) {
            delegate.setDomStorageEnabled(flag);
        }

        @Override
        public void setEnableSmoothTransition(boolean enable) {
            delegate.setEnableSmoothTransition(enable);
        }

        @Override
        public void setFantasyFontFamily(String font) {
            delegate.setFantasyFontFamily(font);
        }

        @Override
        public void setFixedFontFamily(String font) {
            delegate.setFixedFontFamily(font);
        }

        @Override
        public void setGeolocationDatabasePath(String databasePath) {
            delegate.setGeolocationDatabasePath(databasePath);
        }

        @Override
        public void setGeolocationEnabled(boolean flag) {
            delegate.setGeolocationEnabled(flag);
        }

        @Override
        public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
            delegate.setJavaScriptCanOpenWindowsAutomatically(flag);
        }

        @Override
        public void setJavaScriptEnabled(boolean flag) {
            delegate.setJavaScriptEnabled(flag);
        }

        @Override
        public void setLayoutAlgorithm(LayoutAlgorithm l) {
            // Positional mapping from the garnolix LayoutAlgorithm to the meco one. A null argument
            // throws at ordinal().
            delegate.setLayoutAlgorithm(meco.webkit.WebSettings.LayoutAlgorithm.values()[l.ordinal()]);
        }

        @Override
        public void setLightTouchEnabled(boolean enabled) {
            delegate.setLightTouchEnabled(enabled);
        }

        @Override
        public void setLoadWithOverviewMode(boolean overview) {
            delegate.setLoadWithOverviewMode(overview);
        }

        @Override
        public void setLoadsImagesAutomatically(boolean flag) {
            delegate.setLoadsImagesAutomatically(flag);
        }

        @Override
        public void setMediaPlaybackRequiresUserGesture(boolean require) {
            delegate.setMediaPlaybackRequiresUserGesture(require);
        }

        @Override
        public void setMinimumFontSize(int size) {
            delegate.setMinimumFontSize(size);
        }

        @Override
        public void setMinimumLogicalFontSize(int size) {
            delegate.setMinimumLogicalFontSize(size);
        }

        @Override
        public void setMixedContentMode(int mode) {
            delegate.setMixedContentMode(mode);
        }

        @Override
        public void setNeedInitialFocus(boolean flag) {
            delegate.setNeedInitialFocus(flag);
        }

        @Override
        public void setOffscreenPreRaster(boolean enabled) {
            delegate.setOffscreenPreRaster(enabled);
        }

        @Override
        public void setPluginState(PluginState state) {
            // Positional mapping from the garnolix PluginState to the meco one. A null argument
            // throws at ordinal().
            delegate.setPluginState(meco.webkit.WebSettings.PluginState.values()[state.ordinal()]);
        }

        /**
         * Uses the same positional mapping as the other enum setters. A null priority throws
         * NullPointerException at ordinal, and an ordinal past the end of the meco RenderPriority
         * throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public void setRenderPriority(RenderPriority priority) {
            delegate.setRenderPriority(meco.webkit.WebSettings.RenderPriority.values()[priority.ordinal()]);
        }

        @Override
        public void setSafeBrowsingEnabled(boolean enabled) {
            delegate.setSafeBrowsingEnabled(enabled);
        }

        @Override
        public void setSansSerifFontFamily(String font) {
            delegate.setSansSerifFontFamily(font);
        }

        @Override
        public void setSaveFormData(boolean save) {
            delegate.setSaveFormData(save);
        }

        @Override
        public void setSavePassword(boolean save) {
            delegate.setSavePassword(save);
        }

        @Override
        public void setSerifFontFamily(String font) {
            delegate.setSerifFontFamily(font);
        }

        @Override
        public void setStandardFontFamily(String font) {
            delegate.setStandardFontFamily(font);
        }

        @Override
        public void setSupportMultipleWindows(boolean support) {
            delegate.setSupportMultipleWindows(support);
        }

        @Override
        public void setSupportZoom(boolean support) {
            delegate.setSupportZoom(support);
        }

        /**
         * The int reaches the core unchanged. No range check happens in this wrapper.
         */
        @Override
        public void setTextZoom(int textZoom) {
            delegate.setTextZoom(textZoom);
        }

        @Override
        public void setUseWideViewPort(boolean use) {
            delegate.setUseWideViewPort(use);
        }

        /**
         * The string, null included, is handed to the core unchanged.
         */
        @Override
        public void setUserAgentString(String ua) {
            delegate.setUserAgentString(ua);
        }

        /**
         * Reads the flag back from the core, so it shows the last value set through
         * setSupportMultipleWindows on any holder of this delegate.
         */
        @Override
        public boolean supportMultipleWindows() {
            return delegate.supportMultipleWindows();
        }

        /**
         * Reads the core's zoom support flag, the value that setSupportZoom wrote through the same
         * delegate.
         */
        @Override
        public boolean supportZoom() {
            return delegate.supportZoom();
        }
    }
}
