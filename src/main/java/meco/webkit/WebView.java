package meco.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.widget.AbsoluteLayout;

import com.android.meco.base.settings.MecoExtension;
import com.android.meco.base.settings.MecoSettings;

import java.util.Map;

import meco.core.settings.WebSettingsWrapper;

/**
 * The meco core's WebView. Like the platform's, it is a shell: at construction it asks the core's
 * factory provider for a WebViewProvider and hands every call to it. Without a loaded core the
 * factory throws, and no meco WebView can be made.
 */
@SuppressWarnings("deprecation")
public class WebView extends AbsoluteLayout {

    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    public interface CapturePictureCallback {
        void beginCapture(View contentView);

        void endCapture(Picture picture);
    }

    /**
     * onComplete gets a request id; postVisualStateCallback takes the id to report along with the
     * callback.
     */
    public abstract static class VisualStateCallback {
        public abstract void onComplete(long requestId);
    }

    /**
     * What was hit by the last touch in the page, as the core reports it.
     */
    public static class HitTestResult {
        private final int type;
        private final String extra;

        /**
         * Both values are fixed at construction, and the class has no setters.
         */
        public HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    /**
     * Read by reflection as well, under this name.
     */
    private final WebViewProvider mProvider;
    /**
     * This may be null if the creating thread has no looper, because Looper.myLooper returns null
     * there.
     */
    private final Looper mWebViewThread;
    /**
     * Built on the first getMecoSettings call and then kept for the life of this WebView, with no
     * locking.
     */
    private MecoSettings mecoSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // mProvider is still null while the super constructor runs.
        super(context, attrs, defStyleAttr);
        // The looper is recorded before the provider is made, so createWebView can already read it
        // through getWebViewLooper.
        mWebViewThread = Looper.myLooper();
        // Throws when no core is loaded, so no WebView is made. The final field is set only here.
        mProvider = WebViewFactory.getProvider().createWebView(this);
    }

    /**
     * Process-wide: this goes to the core's statics, not to any one WebView.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebViewFactory.getProvider().getStatics().setWebContentsDebuggingEnabled(enabled);
    }

    /**
     * Handled by the factory, not a provider, so it can be called before any WebView exists.
     */
    public static void setDataDirectorySuffix(String suffix) {
        WebViewFactory.setDataDirectorySuffix(suffix);
    }

    /**
     * The package of the loaded core.
     */
    public static PackageInfo getCurrentWebViewPackage() {
        return WebViewFactory.getLoadedPackageInfo();
    }

    public static ClassLoader getWebViewClassLoader() {
        return WebViewFactory.getProviderClassLoader();
    }

    public WebViewProvider getWebViewProvider() {
        return mProvider;
    }

    /**
     * The looper of the thread that made this WebView, the only one that may call it.
     */
    public Looper getWebViewLooper() {
        return mWebViewThread;
    }

    /**
     * Wraps getSettings() once. Later calls return the same wrapper even if the provider would now
     * return a different settings object.
     */
    public MecoSettings getMecoSettings() {
        if (mecoSettings == null) {
            mecoSettings = new WebSettingsWrapper(getSettings());
        }
        return mecoSettings;
    }

    /**
     * Every method below forwards its arguments as they are, with no checks. Null and range
     * handling is up to the provider.
     */
    public void addJavascriptInterface(Object object, String name) {
        mProvider.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        return mProvider.canGoBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return mProvider.canGoBackOrForward(steps);
    }

    public boolean canGoForward() {
        return mProvider.canGoForward();
    }

    public boolean canZoomIn() {
        return mProvider.canZoomIn();
    }

    public boolean canZoomOut() {
        return mProvider.canZoomOut();
    }

    public Picture capturePicture() {
        return mProvider.capturePicture();
    }

    public Picture captureViewportPicture() {
        return mProvider.captureViewportPicture();
    }

    public void captureWholePicture(CapturePictureCallback callback) {
        mProvider.captureWholePicture(callback);
    }

    public void clearCache(boolean includeDiskFiles) {
        mProvider.clearCache(includeDiskFiles);
    }

    public void clearFormData() {
        mProvider.clearFormData();
    }

    public void clearHistory() {
        mProvider.clearHistory();
    }

    public void clearMatches() {
        mProvider.clearMatches();
    }

    public void clearSslPreferences() {
        mProvider.clearSslPreferences();
    }

    public void clearView() {
        mProvider.clearView();
    }

    public WebBackForwardList copyBackForwardList() {
        return mProvider.copyBackForwardList();
    }

    public PrintDocumentAdapter createPrintDocumentAdapter() {
        return mProvider.createPrintDocumentAdapter();
    }

    public PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return mProvider.createPrintDocumentAdapter(documentName);
    }

    /**
     * This only forwards. mProvider stays set, so later calls still reach the destroyed provider.
     */
    public void destroy() {
        mProvider.destroy();
    }

    public void documentHasImages(Message response) {
        mProvider.documentHasImages(response);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        mProvider.evaluateJavascript(script, resultCallback);
    }

    public int findAll(String find) {
        return mProvider.findAll(find);
    }

    public void findAllAsync(String find) {
        mProvider.findAllAsync(find);
    }

    public void findNext(boolean forward) {
        mProvider.findNext(forward);
    }

    public void flingScroll(int vx, int vy) {
        mProvider.flingScroll(vx, vy);
    }

    public void freeMemory() {
        mProvider.freeMemory();
    }

    public SslCertificate getCertificate() {
        return mProvider.getCertificate();
    }

    public int getContentHeight() {
        return mProvider.getContentHeight();
    }

    public int getContentWidth() {
        return mProvider.getContentWidth();
    }

    public Bitmap getFavicon() {
        return mProvider.getFavicon();
    }

    public HitTestResult getHitTestResult() {
        return mProvider.getHitTestResult();
    }

    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return mProvider.getHttpAuthUsernamePassword(host, realm);
    }

    public MecoExtension getMecoExtension() {
        return mProvider.getMecoExtension();
    }

    public String getOriginalUrl() {
        return mProvider.getOriginalUrl();
    }

    public int getProgress() {
        return mProvider.getProgress();
    }

    public boolean getRendererPriorityWaivedWhenNotVisible() {
        return mProvider.getRendererPriorityWaivedWhenNotVisible();
    }

    public int getRendererRequestedPriority() {
        return mProvider.getRendererRequestedPriority();
    }

    public float getScale() {
        return mProvider.getScale();
    }

    /**
     * Not cached here, unlike the wrapper that getMecoSettings keeps.
     */
    public WebSettings getSettings() {
        return mProvider.getSettings();
    }

    public String getTitle() {
        return mProvider.getTitle();
    }

    public String getUrl() {
        return mProvider.getUrl();
    }

    public void goBack() {
        mProvider.goBack();
    }

    public void goBackOrForward(int steps) {
        mProvider.goBackOrForward(steps);
    }

    public void goForward() {
        mProvider.goForward();
    }

    public void invokeZoomPicker() {
        mProvider.invokeZoomPicker();
    }

    public boolean isPrivateBrowsingEnabled() {
        return mProvider.isPrivateBrowsingEnabled();
    }

    public void loadData(String data, String mimeType, String encoding) {
        mProvider.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mProvider.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void loadUrl(String url) {
        mProvider.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mProvider.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * These three are plain public methods. This class implements neither listener interface, so
     * nothing here registers them.
     */
    public void onChildViewAdded(View parent, View child) {
        mProvider.onChildViewAdded(parent, child);
    }

    public void onChildViewRemoved(View parent, View child) {
        mProvider.onChildViewRemoved(parent, child);
    }

    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        mProvider.onGlobalFocusChanged(oldFocus, newFocus);
    }

    public void onPause() {
        mProvider.onPause();
    }

    public void onResume() {
        mProvider.onResume();
    }

    public boolean overlayHorizontalScrollbar() {
        return mProvider.overlayHorizontalScrollbar();
    }

    public boolean overlayVerticalScrollbar() {
        return mProvider.overlayVerticalScrollbar();
    }

    public boolean pageDown(boolean bottom) {
        return mProvider.pageDown(bottom);
    }

    public boolean pageUp(boolean top) {
        return mProvider.pageUp(top);
    }

    public void pauseTimers() {
        mProvider.pauseTimers();
    }

    public void postUrl(String url, byte[] postData) {
        mProvider.postUrl(url, postData);
    }

    public void postVisualStateCallback(long requestId, VisualStateCallback callback) {
        mProvider.postVisualStateCallback(requestId, callback);
    }

    public void reload() {
        mProvider.reload();
    }

    public void removeJavascriptInterface(String name) {
        mProvider.removeJavascriptInterface(name);
    }

    public void requestFocusNodeHref(Message hrefMsg) {
        mProvider.requestFocusNodeHref(hrefMsg);
    }

    public void requestImageRef(Message msg) {
        mProvider.requestImageRef(msg);
    }

    public WebBackForwardList restoreState(Bundle inState) {
        return mProvider.restoreState(inState);
    }

    public void resumeTimers() {
        mProvider.resumeTimers();
    }

    public void savePassword(String host, String username, String password) {
        mProvider.savePassword(host, username, password);
    }

    public WebBackForwardList saveState(Bundle outState) {
        return mProvider.saveState(outState);
    }

    public void saveWebArchive(String filename) {
        mProvider.saveWebArchive(filename);
    }

    public void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        mProvider.saveWebArchive(basename, autoname, callback);
    }

    public void setCertificate(SslCertificate certificate) {
        mProvider.setCertificate(certificate);
    }

    public void setDownloadListener(DownloadListener listener) {
        mProvider.setDownloadListener(listener);
    }

    public void setFindListener(FindListener listener) {
        mProvider.setFindListener(listener);
    }

    public void setHorizontalScrollbarOverlay(boolean overlay) {
        mProvider.setHorizontalScrollbarOverlay(overlay);
    }

    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        mProvider.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    public void setInitialScale(int scaleInPercent) {
        mProvider.setInitialScale(scaleInPercent);
    }

    public void setMapTrackballToArrowKeys(boolean setMap) {
        mProvider.setMapTrackballToArrowKeys(setMap);
    }

    public void setNetworkAvailable(boolean networkUp) {
        mProvider.setNetworkAvailable(networkUp);
    }

    public void setPictureListener(PictureListener listener) {
        mProvider.setPictureListener(listener);
    }

    public void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible) {
        mProvider.setRendererPriorityPolicy(rendererRequestedPriority, waivedWhenNotVisible);
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        mProvider.setVerticalScrollbarOverlay(overlay);
    }

    public void setWebChromeClient(WebChromeClient client) {
        mProvider.setWebChromeClient(client);
    }

    public void setWebViewClient(WebViewClient client) {
        mProvider.setWebViewClient(client);
    }

    public boolean showFindDialog(String text, boolean showIme) {
        return mProvider.showFindDialog(text, showIme);
    }

    public void stopLoading() {
        mProvider.stopLoading();
    }

    public void zoomBy(float zoomFactor) {
        mProvider.zoomBy(zoomFactor);
    }

    public boolean zoomIn() {
        return mProvider.zoomIn();
    }

    public boolean zoomOut() {
        return mProvider.zoomOut();
    }
}
