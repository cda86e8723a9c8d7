package com.valdanor.tormero.web;

import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mmkv.MMKV;
import com.valdanor.tormero.jsapi_framework.core.IJSApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import app.common.KvStore;
import app.jsapi.bridge.AppInfoBridge;
import app.jsapi.bridge.JsApiHandler;
import app.jsapi.bridge.JsBridge;
import app.jsapi.bridge.JsBridgeTest;
import app.route.props.ForwardProps;
import garnolix.core.KernelHost;

/**
 * A web page as the app opens it: WebFragment with its props in the page's container, which gives
 * its CustomWebView's bridge the app's JS APIs (its own list and JsApiRegistry's handlers).
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /**
     * These paths are resolved under target/classes; Files.walk throws if one is missing, so every
     * listed folder must exist.
     */
    private static final String[] API_FOLDERS = {
            "app/jsapi", "jsapi", "web", "com/valdanor/tormero/web", "tormero/web"};

    private WebFragment page;
    private JsBridge bridge;

    @Before
    public void openPage() {
        // The kernel and the default MMKV store are set up first, since the web view keeps its
        // user agent in KvStore.
        KernelHost.initMeco(RuntimeEnvironment.getApplication());
        KvStore.INSTANCE.setSDefault(MMKV.mmkvWithID("default"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ForwardProps props = new ForwardProps("https://m.store.example/page.html");
        props.type = "web";
        props.props = "{}";
        Bundle arguments = new Bundle();
        // The fragment reads its props from this key, and props.type doubles as the fragment tag.
        arguments.putParcelable("EXTRA_KEY_PROPS", props);
        page = new WebFragment();
        page.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page, props.type).commitNow();
        // customWebView exists only once commitNow has created the fragment's view.
        bridge = page.customWebView.getJsBridge();
    }

    @Test
    public void pageCallsReachTheRegisteredApisAndTheRepliesGoBack() {
        // The identifier ties the reply to this call; the reply is checked in the script sent back
        // to the page.
        bridge.getService().invoke("syncServerTime", "{\"identifier\":3,\"request\":{\"serverTime\":1700000000}}");
        String js = JsBridgeTest.pageScript(bridge);
        assertTrue(js, js.contains("\"identifier\":3") && js.contains("\"success\":true")
                && js.contains("\"name\":\"syncServerTime\""));

        ClipboardManager clipboard = (ClipboardManager) page.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied text"));
        bridge.getService().invoke("getClipboardText", "{\"identifier\":4}");
        js = JsBridgeTest.pageScript(bridge);
        assertTrue(js, js.contains("\"identifier\":4") && js.contains("\"text\":\"copied text\""));
    }

    @Test
    public void everyApiOfTheWebFoldersAndEveryNameThePageIsToldAreRegistered() throws IOException, ClassNotFoundException, JSONException {
        // A class counts as registered when either map holds it, whether it is an IJSApi or a
        // JsApiHandler.
        Set<Class<?>> registered = new HashSet<>(bridge.apiClasses.values());
        registered.addAll(bridge.handlerClasses.values());
        List<String> missing = new ArrayList<>();
        int apis = 0;
        Path classes = Paths.get("target/classes");
        for (String folder : API_FOLDERS) {
            try (Stream<Path> files = Files.walk(classes.resolve(folder))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // The path relative to target/classes becomes the class name:
                    // app/jsapi/Foo.class gives app.jsapi.Foo.
                    String name = classes.relativize(file).toString();
                    if (!name.endsWith(".class")) {
                        continue;
                    }
                    // Passing false loads the class without running its static initialisers.
                    Class<?> type = Class.forName(name.replace('/', '.').replace(".class", ""), false,
                            getClass().getClassLoader());
                    boolean api = IJSApi.class.isAssignableFrom(type) || JsApiHandler.class.isAssignableFrom(type);
                    // Abstract bases are skipped; only classes the bridge could create must be
                    // registered.
                    if (!api || Modifier.isAbstract(type.getModifiers())) {
                        continue;
                    }
                    apis++;
                    if (!registered.contains(type)) {
                        missing.add(type.getName());
                    }
                }
            }
        }
        // The floor of 30 keeps the test from passing when the folders hold no API classes, for
        // example after the classes move.
        assertTrue("APIs found: " + apis, apis >= 30);
        // The page calls the APIs by the names the app tells it; each reaches a class.
        JSONArray names = new JSONArray(new AppInfoBridge(bridge).getJSAPIDefine());
        for (int i = 0; i < names.length(); i++) {
            String name = names.getString(i);
            // A name the page is told must resolve in one of the two maps.
            if (!bridge.apiClasses.containsKey(name) && !bridge.handlerClasses.containsKey(name)) {
                missing.add(name);
            }
        }
        assertTrue("not registered: " + missing, missing.isEmpty());
    }
}
