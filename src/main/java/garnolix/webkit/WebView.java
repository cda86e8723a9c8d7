package garnolix.webkit;

import android.content.Context;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.android.meco.base.WebViewType;

import java.util.Map;

import garnolix.core.WebViewWrapperProvider;
import garnolix.provider.MecoWebView;

/**
 * The app's WebView. At construction it takes the engine of this process (the meco core, or the
 * system WebView where the core is not ready) from WebViewWrapperProvider, shows that engine's
 * view as its only child, and forwards its calls to it.
 */
public class WebView extends FrameLayout {

    /**
     * Told the numbers of matches of a find in the page.
     */
    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    /**
     * Told when the page has drawn a new picture.
     */
    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    /**
     * Told of the start and the end of a whole-page capture; the picture may be null.
     */
    public interface CapturePictureCallback {
        void beginCapture(View contentView);

        void endCapture(Picture picture);
    }

    /**
     * Told when the page state of a request id has been drawn.
     */
    public abstract static class VisualStateCallback {
        public abstract void onComplete(long requestId);
    }

    /**
     * What was hit by the last touch in the page, with its URL or text as the extra.
     */
    public static class HitTestResult {
        /**
         * These numbers equal the platform HitTestResult types, which have no constant here for 1
         * and 6.
         */
        public static final int UNKNOWN_TYPE = 0;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        /**
         * A new result reads as UNKNOWN_TYPE with a null extra until the setters run.
         */
        private int type = UNKNOWN_TYPE;
        private String extra;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    private final WebViewWrapperProvider webViewWrapperProvider;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The provider must exist before the child is added, since the child is the provider's own
        // view.
        webViewWrapperProvider = new WebViewWrapperProvider(this);
        // MATCH_PARENT on both axes keeps the engine's view the same size as this layout. It is
        // the only child added here.
        addView(webViewWrapperProvider.<View>getView(),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Turns on remote debugging of the pages of the engine this process uses.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // Remote debugging is switched on the engine this process uses, not per instance. This is
        // why the method is static.
        if (WebViewWrapperProvider.getWebViewType() == WebViewType.MECO) {
            meco.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
        } else {
            android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    public WebViewWrapperProvider getWebViewWrapperProvider() {
        return webViewWrapperProvider;
    }

    /**
     * The engine's own view, the child that shows the page.
     */
    public View getRealView() {
        return webViewWrapperProvider.getView();
    }

    /**
     * Every forwarded call goes through this one provider. It is final and set in the constructor,
     * so it is never null here.
     */
    private MecoWebView engine() {
        return webViewWrapperProvider.getMecoWebView();
    }

    public WebSettings getSettings() {
        return engine().getSettings();
    }

    public void setWebViewClient(WebViewClient client) {
        engine().setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        engine().setWebChromeClient(client);
    }

    public void addJavascriptInterface(Object object, String name) {
        engine().addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        engine().removeJavascriptInterface(name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        engine().evaluateJavascript(script, resultCallback);
    }

    public void loadUrl(String url) {
        engine().loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        engine().loadUrl(url, additionalHttpHeaders);
    }

    public void reload() {
        engine().reload();
    }

    public boolean canGoBack() {
        return engine().canGoBack();
    }

    public void goBack() {
        engine().goBack();
    }

    public String getUrl() {
        return engine().getUrl();
    }

    /**
     * The page is drawn by the engine's view, so the colour goes to it as well.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Both the frame and the engine's view get the colour.
        super.setBackgroundColor(color);
        engine().setBackgroundColor(color);
    }

    public void destroy() {
        // Only the engine is destroyed; its view stays attached as this layout's child.
        engine().destroy();
    }
}
