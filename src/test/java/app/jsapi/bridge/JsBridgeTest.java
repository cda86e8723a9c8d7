package app.jsapi.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mmkv.MMKV;
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment;
import com.valdanor.tormero.web.widget.CustomWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.common.KvStore;
import app.jsapi.login.LoginApi;
import app.jsapi.time.SyncServerTimeApi;
import jsapi.clipboard.JsApiReadClipboard;
import jsapi.redirect.RedirectToApi;
import garnolix.core.KernelHost;

/**
 * A page's call through window.JSApiService.invoke, as CustomWebView and WebFragment join the
 * bridge: the registered API runs on the bridge's work thread and its reply is evaluated in the
 * page as window.onJsApiResponse. The page is on one of the app's own domains.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    /**
     * Identifier 7 comes back in the reply, which is how the test matches reply to call.
     */
    private static final String CALL = "{\"identifier\":7,\"request\":{\"serverTime\":1700000000}}";

    private FragmentActivity activity;
    private CustomWebView webView;
    private JsBridge bridge;

    @Before
    public void openPage() {
        KernelHost.initMeco(RuntimeEnvironment.getApplication());
        KvStore.INSTANCE.setSDefault(MMKV.mmkvWithID("default"));
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BasePageFragment fragment = new BasePageFragment();
        // commitNow attaches the fragment right away, before it is made the bridge's container.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        webView = new CustomWebView(activity);
        activity.setContentView(webView);
        // This is one of the app's own domains; a page elsewhere gets no reply.
        webView.loadUrl("https://m.store.example/page.html");
        bridge = webView.getJsBridge();
        bridge.setContainer(fragment);
        HashMap<String, Class<?>> apis = new HashMap<>();
        apis.put("syncServerTime", SyncServerTimeApi.class);
        // This map replaces the class APIs, leaving only syncServerTime; handler APIs sit apart in
        // handlerClasses.
        bridge.apiClasses = apis;
        bridge.handlerClasses.put("getClipboardText", JsApiReadClipboard.class);
    }

    private String pageScript() {
        return pageScript(bridge);
    }

    /** Runs the page's pending calls and their replies; the last script the page was given. */
    public static String pageScript(JsBridge bridge) {
        // The main looper first runs the posted call. A null handler means the work queue has not
        // started, so there is no worker looper to run.
        shadowOf(Looper.getMainLooper()).idle();
        if (bridge.getService().getWorkQueue().handler != null) {
            shadowOf(bridge.getService().getWorkQueue().thread.getLooper()).idle();
            // The reply comes back to the main thread, which needs one more run before the script
            // reaches the page.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This is null while the page has been given no script.
        return shadowOf((WebView) ((CustomWebView) bridge.getWebView()).getRealView()).getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallReachesItsApiAndTheReplyGoesBackToThePage() {
        // The work queue has to be started; calls made before the start wait, as the next test
        // shows.
        new QueueStarter(bridge).run();
        bridge.getService().invoke("syncServerTime", CALL);

        String js = pageScript();
        assertTrue(js, js.startsWith("window.onJsApiResponse && window.onJsApiResponse(")
                && js.contains("\"identifier\":7") && js.contains("\"success\":true")
                && js.contains("\"name\":\"syncServerTime\""));
    }

    @Test
    public void callsBeforeTheQueueStartsWaitAndRunOnStart() {
        bridge.getService().invoke("syncServerTime", CALL);
        // No script yet: the call is held until the queue starts.
        assertNull(pageScript());

        new QueueStarter(bridge).run();
        String js = pageScript();
        assertTrue(js, js.contains("\"identifier\":7"));
    }

    @Test
    public void pageOutsideTheAppsDomainsGetsNoReply() {
        // Loading another domain before the call makes the bridge drop it.
        webView.loadUrl("https://elsewhere.example/page.html");
        new QueueStarter(bridge).run();
        bridge.getService().invoke("syncServerTime", CALL);
        assertNull(pageScript());
    }

    @Test
    public void pageLearnsTheApiNamesFromTheApp() {
        // The list holds both class APIs and handler APIs.
        String names = new AppInfoBridge(bridge).getJSAPIDefine();
        assertTrue(names, names.contains("\"syncServerTime\"") && names.contains("\"getClipboardText\""));
    }

    @Test
    public void unknownApiGetsNoReply() {
        new QueueStarter(bridge).run();
        bridge.getService().invoke("noSuchApi", CALL);
        assertNull(pageScript());
    }

    @Test
    public void handlerApiAnswersWithWhatItRead() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled before the call, so the handler has text to read.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied text"));
        new QueueStarter(bridge).run();
        bridge.getService().invoke("getClipboardText", "{\"identifier\":9}");

        String js = pageScript();
        assertTrue(js, js.contains("\"identifier\":9") && js.contains("\"success\":true")
                && js.contains("\"text\":\"copied text\""));
    }

    @Test
    public void loginCallGetsItsReply() {
        // apiClasses is the map set in openPage, so this adds to it.
        bridge.apiClasses.put("login", LoginApi.class);
        new QueueStarter(bridge).run();
        bridge.getService().invoke("login", "{\"identifier\":11,\"request\":{}}");

        String js = pageScript();
        assertTrue(js, js != null && js.contains("\"identifier\":11") && js.contains("\"success\":true"));
    }

    @Test
    public void redirectWithoutAnAddressAnswersFalseAndKeepsThePage() {
        bridge.apiClasses.put("redirectTo", RedirectToApi.class);
        new QueueStarter(bridge).run();
        // A url of a single space counts as no address.
        bridge.getService().invoke("redirectTo", "{\"identifier\":13,\"request\":{\"url\":\" \"}}");

        String js = pageScript();
        assertTrue(js, js != null && js.contains("\"identifier\":13") && js.contains("\"success\":false"));
        assertFalse(activity.isFinishing());
    }
}
