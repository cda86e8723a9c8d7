/*
 * Page-facing entry point of the bridge. invoke takes an API name and JSON params from page script
 * and hands them, as an InvokeTask, to ThreadUtils.postToMain. The service also owns the
 * JsWorkQueue that those tasks feed.
 */
package app.jsapi.bridge;

import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import app.thread.ThreadUtils;

import com.valdanor.core.log.Logger;

public class JsApiService {

    public static final String TAG = "JSApiService";

    public JsBridge bridge;
    public JsWorkQueue workQueue;

    public JsApiService(@NonNull JsBridge bridge) {
        this.bridge = bridge;
        this.workQueue = new JsWorkQueue();
    }

    /**
     * Reads the bridge's web view directly, so it needs a bridge on which onDestroy has not yet
     * run.
     */
    public String getUrl() {
        JsWebView webView = this.bridge.getWebView();
        String url = webView.getCurrentUrl();
        return url;
    }

    /**
     * Methods with this annotation are callable from the page's JavaScript through the registered
     * interface object.
     */
    @JavascriptInterface
    public void invoke(String apiName, String param) {
        Logger.i(TAG, "invoke apiName=%s,params=%s", apiName, param);
        ThreadUtils.postToMain(new InvokeTask(JsApiService.this, apiName, param));
    }


    public JsBridge getBridge() {
        return this.bridge;
    }

    public JsWorkQueue getWorkQueue() {
        return this.workQueue;
    }


}
