package com.valdanor.tormero.web.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.KvStore;
import garnolix.core.KernelHost;

/**
 * The app's WebView on the engine the kernel chose: it keeps the engine's own user agent in the
 * key-value store and shows pages the app's user agent built from it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    @Test
    public void userAgentIsTheEnginesWithTheAppDetails() {
        Application app = RuntimeEnvironment.getApplication();
        KernelHost.initMeco(app);
        KvStore.INSTANCE.setSDefault(MMKV.mmkvWithID("default"));

        CustomWebView webView = new CustomWebView(app);

        // The kernel serves the system engine here, so a plain WebView gives the engine's own user
        // agent to compare against.
        String engineUa = new android.webkit.WebView(app).getSettings().getUserAgentString();
        assertEquals(engineUa, KvStore.INSTANCE.getUserAgent());
        String ua = webView.getSettings().getUserAgentString();
        assertEquals(KvStore.INSTANCE.buildUserAgent(), ua);
        // The app's user agent is the engine's, followed by two spaces and then the
        // ddjb_new_android_version/ marker.
        assertTrue(ua, ua.startsWith(engineUa + "  ddjb_new_android_version/"));
    }
}
