package app.jsapi.bridge;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Bundles the fragment hosting the web view with its context and bridge for one API call.
 */
public class JsEnvironment {

    public JsBridge bridge;

    public Context context;

    public Fragment fragment;

    public JsEnvironment(Fragment fragment, JsBridge bridge) {
        this.fragment = fragment;
        // The context is read once at construction, so it is null if the fragment was not attached
        // at that moment.
        this.context = fragment.getContext();
        this.bridge = bridge;
    }

    /**
     * The fragment the call runs in, under the name the APIs read it by.
     */
    public Fragment getRuntimeEnv() {
        return fragment;
    }
}
