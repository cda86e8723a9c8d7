package app.jsapi.bridge;

/**
 * Carries native events of one bridge to its page; JsBridge.triggerEvent writes them through the
 * bridge's web view.
 */
public class JsEventDispatcher {

    public final JsBridge bridge;

    public JsEventDispatcher(JsBridge bridge) {
        this.bridge = bridge;
    }
}
