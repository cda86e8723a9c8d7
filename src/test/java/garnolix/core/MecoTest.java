package garnolix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.meco.base.WebViewType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import garnolix.webkit.WebView;

/**
 * The web kernel as the app starts it: Meco.init with the host's providers, then WebViews that take
 * the engine the init chose. No meco core component is installed here, so the system WebView
 * serves.
 */
@RunWith(RobolectricTestRunner.class)
public class MecoTest {

    private Application app;

    @Before
    public void initKernel() {
        app = RuntimeEnvironment.getApplication();
        // Init takes effect once per process, so only the first test's call sets the kernel up.
        KernelHost.initMeco(app);
    }

    @Test
    public void withoutCoreComponentTheSystemWebViewServes() {
        assertFalse(Meco.isReady());
        // The config allows the core here, so only the missing component keeps it out.
        assertTrue(garnolix.config.MecoConfigCenter.getInstance().isMecoEnabled());
        assertEquals(WebViewType.SYSTEM, WebViewWrapperProvider.getWebViewType());

        WebView webView = new WebView(app);
        assertTrue(webView.getRealView() instanceof android.webkit.WebView);
        // The system view keeps the loaded url, which getUrl reads back.
        webView.loadUrl("https://example.com/page");
        assertEquals("https://example.com/page", webView.getUrl());
    }

    @Test
    public void askingForMecoWithoutReadyCoreStillGivesSystemView() {
        assertFalse(Meco.isReady());
        // The engine type is process-wide, so the finally restores SYSTEM for the tests that
        // follow.
        WebViewWrapperProvider.setWebViewType(WebViewType.MECO);
        try {
            WebView webView = new WebView(app);
            assertTrue(webView.getRealView() instanceof android.webkit.WebView);
        } finally {
            WebViewWrapperProvider.setWebViewType(WebViewType.SYSTEM);
        }
    }

    @Test
    public void noWebViewBeforeAnEngineIsChosen() {
        WebViewWrapperProvider.setWebViewType(WebViewType.NONE);
        try {
            // With NONE, building a WebView throws and no cookie manager is given.
            assertThrows(RuntimeException.class, () -> new WebView(app));
            assertEquals(null, WebViewWrapperProvider.getCookieManager());
        } finally {
            WebViewWrapperProvider.setWebViewType(WebViewType.SYSTEM);
        }
    }
}
