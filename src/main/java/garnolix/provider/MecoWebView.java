/*
 * Declares the web-view operations the provider layer exposes: loading and navigation, history and
 * saved state, find-in-page, zoom and scrolling, JavaScript and message channels, certificates and
 * auth data, plus input, focus, accessibility and View event hooks. Code that holds a MecoWebView,
 * for example one obtained from WebViewWrapper.getMecoWebView, works through this type alone.
 * Several results come back through callbacks, ValueCallback or Message objects instead of return
 * values. The super_ methods are declared separately from the overridable event methods so that
 * base-class event handling can be reached on its own.
 */
package garnolix.provider;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslCertificate;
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
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.WebViewType;
import com.android.meco.base.settings.MecoSettings;

import java.util.Map;

import meco.webkit.WebMessage;
import meco.webkit.WebMessagePort;

import garnolix.webkit.TouchEventDelegate;
import garnolix.webkit.WebChromeClient;
import garnolix.webkit.WebSettings;
import garnolix.webkit.WebView;
import garnolix.webkit.WebViewClient;
import garnolix.webkit.extension.OnScrollChangeListener;

public interface MecoWebView {
  void addJavascriptInterface(Object object, String name);

  boolean canGoBack();

  boolean canGoBackOrForward(int steps);

  boolean canGoForward();

  boolean canZoomIn();

  boolean canZoomOut();

  Picture capturePicture();

  Picture captureViewportPicture();

  /**
   * Unlike capturePicture and captureViewportPicture, which return a Picture, the whole-page
   * capture hands its result to the given callback.
   */
  void captureWholePicture(WebView.CapturePictureCallback callback);

  void clearCache(boolean includeDiskFiles);

  void clearFormData();

  void clearHistory();

  void clearMatches();

  void clearSslPreferences();

  void clearView();

  int computeHorizontalScrollExtent();

  int computeHorizontalScrollOffset();

  int computeHorizontalScrollRange();

  void computeScroll();

  int computeVerticalScrollExtent();

  int computeVerticalScrollOffset();

  int computeVerticalScrollRange();

  WebBackForwardList copyBackForwardList();

  PrintDocumentAdapter createPrintDocumentAdapter();

  PrintDocumentAdapter createPrintDocumentAdapter(String documentName);

  /**
   * May return null, so callers have to check the result before using any port.
   */
  @Nullable
  WebMessagePort[] createWebMessageChannel();

  void destroy();

  boolean dispatchKeyEvent(KeyEvent event);

  boolean dispatchTouchEvent(MotionEvent event);

  void documentHasImages(Message response);

  void evaluateJavascript(String script, ValueCallback<String> resultCallback);

  int findAll(String find);

  void findAllAsync(String find);

  View findFocus();

  void findNext(boolean forward);

  void flingScroll(int velocityX, int velocityY);

  void freeMemory();

  CharSequence getAccessibilityClassName();

  AccessibilityNodeProvider getAccessibilityNodeProvider();

  /**
   * The lookup reports through GetCacheImageCallback.onFinishGetImage, which carries the url,
   * bitmap, cost and hit flag; the interface does not define what the returned int means.
   */
  int getCacheImage(String url, GetCacheImageCallback callback);

  SslCertificate getCertificate();

  int getContentHeight();

  int getContentWidth();

  Bitmap getFavicon();

  Handler getHandler();

  WebView.HitTestResult getHitTestResult();

  String[] getHttpAuthUsernamePassword(String host, String realm);

  /**
   * Separate from getSettings. MecoSettings carries the offscreen pre-raster and retain-draw-state
   * flags, which are implemented here by DefaultMecoSettings and ForwardingMecoSettings.
   */
  MecoSettings getMecoSettings();

  String getOriginalUrl();

  int getProgress();

  boolean getRendererPriorityWaivedWhenNotVisible();

  int getRendererRequestedPriority();

  float getScale();

  WebSettings getSettings();

  String getTitle();

  String getUrl();

  WebChromeClient getWebChromeClient();

  WebViewClient getWebViewClient();

  /**
   * Declared apart from the View scroll offsets. InternalWebViewImpl keeps a boxed pair of such
   * values, which setWebScrollPosition sets and which stays null until that call.
   */
  int getWebScrollX();

  int getWebScrollY();

  Looper getWebViewLooper();

  /**
   * Returns a WebViewType. The provider has two view bases: InternalWebViewImpl on the meco
   * WebView and SysWebViewImpl on android.webkit.WebView.
   */
  WebViewType getWebViewType();

  void goBack();

  void goBackOrForward(int steps);

  void goForward();

  void invokeZoomPicker();

  boolean isPrivateBrowsingEnabled();

  void loadData(String data, String mimeType, String encoding);

  void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

  void loadUrl(String url);

  void loadUrl(String url, Map<String, String> additionalHttpHeaders);

  boolean onCheckIsTextEditor();

  void onChildViewAdded(View parent, View child);

  void onChildViewRemoved(View parent, View child);

  InputConnection onCreateInputConnection(EditorInfo outAttrs);

  boolean onDragEvent(DragEvent event);

  void onFinishTemporaryDetach();

  boolean onGenericMotionEvent(MotionEvent event);

  void onGlobalFocusChanged(View oldFocus, View newFocus);

  boolean onHoverEvent(MotionEvent event);

  void onInitializeAccessibilityEvent(AccessibilityEvent event);

  void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info);

  boolean onInterceptTouchEvent(MotionEvent event);

  boolean onKeyDown(int keyCode, KeyEvent event);

  boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

  boolean onKeyUp(int keyCode, KeyEvent event);

  void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

  void onPause();

  void onResume();

  void onScrollChanged(int left, int top, int oldLeft, int oldTop);

  void onStartTemporaryDetach();

  boolean onTouchEvent(MotionEvent event);

  boolean onTrackballEvent(MotionEvent event);

  void onWindowFocusChanged(boolean hasWindowFocus);

  /**
   * The parameters follow android.view.View.overScrollBy: the deltas, the current scroll, the
   * scroll ranges, the overscroll limits and whether a touch caused the move. super_overScrollBy
   * takes the same list.
   */
  boolean overScrollBy(
      int deltaX,
      int deltaY,
      int scrollX,
      int scrollY,
      int scrollRangeX,
      int scrollRangeY,
      int maxOverScrollX,
      int maxOverScrollY,
      boolean isTouchEvent
  );

  boolean overlayHorizontalScrollbar();

  boolean overlayVerticalScrollbar();

  boolean pageDown(boolean bottom);

  boolean pageUp(boolean top);

  void pauseTimers();

  boolean performAccessibilityAction(int action, Bundle arguments);

  boolean performLongClick();

  void postUrl(String url, byte[] postData);

  void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback);

  void postWebMessage(@NonNull WebMessage message, @NonNull Uri targetOrigin);

  void reload();

  void removeJavascriptInterface(String name);

  boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate);

  boolean requestFocus(int direction, Rect previouslyFocusedRect);

  void requestFocusNodeHref(Message hrefMessage);

  void requestImageRef(Message message);

  WebBackForwardList restoreState(Bundle inState);

  void resumeTimers();

  void savePassword(String host, String username, String password);

  WebBackForwardList saveState(Bundle outState);

  void saveWebArchive(String filename);

  /**
   * The three-argument form reports its result through the ValueCallback instead of returning
   * anything.
   */
  void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

  void scrollBy(int x, int y);

  void scrollTo(int x, int y);

  void setBackgroundColor(int color);

  void setCertificate(SslCertificate certificate);

  void setDownloadListener(DownloadListener listener);

  void setFindListener(WebView.FindListener listener);

  void setHorizontalScrollbarOverlay(boolean overlay);

  void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

  void setInitialScale(int scaleInPercent);

  void setLayerType(int layerType, Paint paint);

  void setMapTrackballToArrowKeys(boolean setMap);

  void setNetworkAvailable(boolean networkUp);

  void setOnLongClickListener(@Nullable View.OnLongClickListener listener);

  /**
   * Null is an allowed argument. In InternalWebViewImpl and SysWebViewImpl, a null scroll listener
   * makes onScrollChanged fall through to the touch delegate or the base view.
   */
  void setOnScrollChangeListener(@Nullable OnScrollChangeListener listener);

  void setOnTouchListener(View.OnTouchListener listener);

  void setOverScrollMode(int mode);

  void setPictureListener(WebView.PictureListener listener);

  void setRendererPriorityPolicy(int rendererRequestedPriority, boolean waivedWhenNotVisible);

  void setScrollBarStyle(int style);

  /**
   * The delegate must not be null. In the two view classes, a set delegate replaces base handling
   * of touch dispatch, interception, touch events, computeScroll and overscroll, and also scroll
   * changes when no scroll listener is set.
   */
  void setTouchEventDelegate(@NonNull TouchEventDelegate delegate);

  void setVerticalScrollbarOverlay(boolean overlay);

  void setWebChromeClient(WebChromeClient client);

  void setWebViewClient(WebViewClient client);

  boolean shouldDelayChildPressedState();

  boolean showFindDialog(String text, boolean showIme);

  void stopLoading();

  /**
   * The seven super_ methods mirror the signatures of the seven call* methods in
   * InternalWebViewImpl and SysWebViewImpl. Those call* methods go straight to the base WebView
   * and skip the touch delegate and the scroll listener, while the overridable versions above may
   * be redirected.
   */
  void super_computeScroll();

  boolean super_dispatchTouchEvent(MotionEvent event);

  boolean super_onInterceptTouchEvent(MotionEvent event);

  void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

  void super_onScrollChanged(int left, int top, int oldLeft, int oldTop);

  boolean super_onTouchEvent(MotionEvent event);

  boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

  void zoomBy(float zoomFactor);

  boolean zoomIn();

  boolean zoomOut();
}
