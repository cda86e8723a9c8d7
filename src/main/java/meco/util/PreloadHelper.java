/*
 * Invokes a static preloadUrl method on WebViewChromium, loaded through the provider class loader,
 * and caches the reflected Method after the first successful lookup. Any thrown error, or a result
 * that is not a Boolean, gives false.
 */
package meco.util;

import android.webkit.ValueCallback;

import com.android.meco.base.utils.ReflectionUtil;

import java.lang.reflect.Method;

import meco.logger.MLog;
import meco.webkit.WebViewFactory;

public class PreloadHelper {
    /**
     * Stays null if the lookup throws, so the next call retries it; volatile for the
     * double-checked lookup.
     */
    private static volatile Method sPreloadUrlMethod;
    private static final String TAG = "PreloadHelper";

    public static boolean preloadUrl(String preloadWithUrl, String responseHeaders, ValueCallback<Integer> resultCallback) {
        try {
            if (null == sPreloadUrlMethod) {
                synchronized (PreloadHelper.class) {
                    if (null == sPreloadUrlMethod) {
                        // initialize is true, so the class's static initializers run on first
                        // load.
                        Class cls = Class.forName("com.android.webview.chromium.WebViewChromium",
                                true, WebViewFactory.getProviderClassLoader());
                        sPreloadUrlMethod = ReflectionUtil.getMethod(cls, "preloadUrl",
                                String.class, String.class, ValueCallback.class);
                    }
                }
            }
            Object result = sPreloadUrlMethod.invoke(null, preloadWithUrl, responseHeaders, resultCallback);
            if (result instanceof Boolean) {
                return (boolean) result;
            }
        } catch (Throwable t) {
            MLog.w(TAG, "PreloadHelper.preloadUrl:", t);
        }
        return false;
    }
}
