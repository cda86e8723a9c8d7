package meco.webkit;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;

import com.android.meco.base.settings.MecoExtension;

import java.util.Map;

/**
 * The core's side of one meco WebView; every call of the WebView shell lands here.
 */
public interface WebViewProvider {
    /**
     * WebView has no forwarder for the channel and message calls, so only code that holds the
     * provider through getWebViewProvider reaches them.
     */
    WebMessagePort[] createWebMessageChannel();

    /**
     * The message's ports travel with it to the main frame.
     */
    void postMessageToMainFrame(WebMessage message, Uri targetOrigin);

    void addJavascriptInterface(Object object, String name);

    boolean canGoBack();

    boolean canGoBackOrForward(int steps);

    boolean canGoForward();

    boolean canZoomIn();

    boolean canZoomOut();

    Picture capturePicture();

    Picture captureViewportPicture();

    void captureWholePicture(WebView.CapturePictureCallback callback);

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearHistory();

    void clearMatches();

    void clearSslPreferences();

    void clearView();

    WebBackForwardList copyBackForwardList();

    PrintDocumentAdapter createPrintDocumentAdapter();

    PrintDocumentAdapter createPrintDocumentAdapter(String documentName);

    /**
     * WebView keeps its reference after this call, so calls made afterwards still land on this
     * provider.
     */
    void destroy();

    void documentHasImages(Message response);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    int findAll(String find);

    void findAllAsync(String find);

    void findNext(boolean forward);

    void flingScroll(int vx, int vy);

    void freeMemory();

    SslCertificate getCertificate();

    int getContentHeight();

    int getContentWidth();

    Bitmap getFavicon();

    /**
     * Returns the shell's HitTestResult, which carries only a type and an extra string.
     */
    WebView.HitTestResult getHitTestResult();

    String[] getHttpAuthUsernamePassword(String host, String realm);

    MecoExtension getMecoExtension();

    String getOriginalUrl();

    int getProgress();

    boolean getRendererPriorityWaivedWhenNotVisible();

    int getRendererRequestedPriority();

    float getScale();

    /**
     * WebView.getMecoSettings wraps the first object returned here and keeps using that wrapper.
     */
    WebSettings getSettings();

    String getTitle();

    String getUrl();

    void goBack();

    void goBackOrForward(int steps);

    void goForward();

    void invokeZoomPicker();

    boolean isPrivateBrowsingEnabled();

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void onChildViewAdded(View parent, View child);

    void onChildViewRemoved(View parent, View child);

    void onGlobalFocusChanged(View oldFocus, View newFocus);

    void onPause();

    void onResume();

    boolean overlayHorizontalScrollbar();

    boolean overlayVerticalScrollbar();

    boolean pageDown(boolean bottom);

    boolean pageUp(boolean top);

    void pauseTimers();

    void postUrl(String url, byte[] postData);

    void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback);

    void reload();

    void removeJavascriptInterface(String name);

    void requestFocusNodeHref(Message hrefMsg);

    void requestImageRef(Message msg);

    WebBackForwardList restoreState(Bundle inState);

    void resumeTimers();

    void savePassword(String host, String username, String password);

    WebBackForwardList saveState(Bundle outState);

    void saveWebArchive(String filename);

    void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

    void setCertificate(SslCertificate certificate);

    void setDownloadListener(DownloadListener listener);

    void setFindListener(WebView.FindListener listener);

    void setHorizontalScrollbarOverlay(boolean overlay);

    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    void setInitialScale(int scaleInPercent);

    void setMapTrackballToArrowKeys(boolean setMap);

    void setNetworkAvailable(boolean networkUp);

    void setPictureListener(WebView.PictureListener listener);

    void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible);

    void setVerticalScrollbarOverlay(boolean overlay);

    /**
     * Takes the meco WebChromeClient and WebViewClient types, not the platform's, so a platform
     * client cannot be passed.
     */
    void setWebChromeClient(WebChromeClient client);

    void setWebViewClient(WebViewClient client);

    boolean showFindDialog(String text, boolean showIme);

    void stopLoading();

    void zoomBy(float zoomFactor);

    boolean zoomIn();

    boolean zoomOut();
}
