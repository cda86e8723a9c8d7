/*
 * Joins a web view to native code. The constructor registers JsApiService and an AppInfoBridge as
 * script interfaces. The bridge holds the name-to-class registries, the loaded flag and the
 * container fragment, which InvokeTask and JsApiInvoker read. injectPddApi defines the page-side
 * API and then announces onReady.
 */
package app.jsapi.bridge;

import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valdanor.core.log.Logger;
import com.valdanor.tormero.jsapi_framework.core.IJSApi;
import com.valdanor.pinduoduo.appcore.debug.DebugHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class JsBridge {

    public JsWebView webView;
    public JsEventDispatcher eventDispatcher;
    public JsApiService jsService;
    public AtomicBoolean loaded = new AtomicBoolean(false);  //任务池是否准备完成
    public Fragment fragment;

    public JsBridge(@NonNull JsWebView webView) {
        this.webView = webView;
        this.eventDispatcher = new JsEventDispatcher(this);

        this.jsService = new JsApiService(this);
        // This name must match window.JSApiService, which the injected callNative checks before
        // falling back to window.webkit message handlers.
        this.webView.addJavascriptInterface(jsService, "JSApiService");

        this.webView.addJavascriptInterface(new AppInfoBridge(this), "pdd_app");
    }

    public void evaluateJs(String target) {
        JsWebView webView = this.webView;
        if (webView != null) {
            webView.evaluateJavascript(target);
        }
    }

    /**
     * 原生注入h5
     */
    public void injectPddApi() {
        Logger.i("JSBridge", "inject pddapi");

        StringBuilder jsBuilder = new StringBuilder();
        // The script sets window.JSAPIDefine to the text of the JSAPIDefine.json asset, so that
        // asset must hold a valid JavaScript expression.
        jsBuilder.append("window.JSAPIDefine = ");
        jsBuilder.append(PlaybackStateCompatApi21.readAssetText("JSAPIDefine.json"));
        jsBuilder.append(";");


        // callNative(name, identifier, request) wraps the last two as {identifier, request} and
        // sends the name plus that object, as JSON text, to JSApiService.invoke. JsApiInvoker
        // later parses that text. Calls named log skip console output.
        String pddapi = "window.pddapi = { callNative: function(e, i, t) { try { var o = { identifier: i, request: t }; \"log\" !== e && console.info(\"JSAPI call\", e, o), window.JSApiService ? window.JSApiService.invoke(e, JSON.stringify(o)) : window.webkit.messageHandlers[e].postMessage(o) } catch (i) { \"log\" !== e && console.error(\"call jsapi:\" + e + \" failed!\") } } }";

        jsBuilder.append(pddapi);

        if (PlaybackStateCompatApi21.isHtjEnv() || DebugHelper.isDebug()) {
            jsBuilder.append(";window.appEnvironment = \"debug\";");
        }

        String value = jsBuilder.toString();

        evaluateJs(value);

        triggerEvent("onReady", "{}");
    }

    /**
     * 原生触发H5事件
     */
    public void triggerEvent(String eventName, String jsonParams) {
        Logger.i("JSBridge", "triggerEvent, eventName = %s, param = %s", eventName, jsonParams);
        JsEventDispatcher eventDispatcher = this.eventDispatcher;
        // eventName sits inside single quotes, and jsonParams is inserted raw, so it must be a
        // valid JavaScript value. For example, onReady with {} yields window.onNativeEvent({name:
        // 'onReady', data: {}}).
        String format = String.format("window.onNativeEvent && window.onNativeEvent({name: '%s', data: %s});", Arrays.copyOf(new Object[]{eventName, jsonParams}, 2));
        String result = format;
        JsBridge bridge = eventDispatcher.bridge;
        String target = result;
        if (bridge != null) {
            JsWebView webView = bridge.webView;
            if (webView != null) {
                webView.evaluateJavascript(target);
            }
        }
    }

    public JsApiService getService() {
        return this.jsService;
    }

    /**
     * JsApiInvoker caches JSApi instances here, keyed by the same apiName used in apiClasses.
     */
    public HashMap<String, IJSApi<?, ?, ?>> apiInstances = new HashMap<>();

    public HashMap<String, Class<?>> apiClasses = new HashMap<>();

    /**
     * Checked before apiClasses, so a name present in both goes to the handler.
     */
    public Map<String, Class<? extends JsApiHandler>> handlerClasses = new HashMap<String, Class<? extends JsApiHandler>>();


    public AtomicBoolean getLoaded() {
        return this.loaded;
    }

    public Fragment getContainer() {
        return this.fragment;
    }

    public void setContainer(Fragment fragment) {
        this.fragment = fragment;
    }

    public JsWebView getWebView() {
        return this.webView;
    }

    /**
     * Stops the work thread and lets go of the web view and its fragment; later evaluations and
     * events become no-ops.
     */
    public void onDestroy() {
        JsWorkQueue workQueue = this.jsService.getWorkQueue();
        if (workQueue.thread != null) {
            workQueue.thread.quitSafely();
        }
        this.webView = null;
        this.fragment = null;
    }
}
