package com.valdanor.pinduoduo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.ab.api.IAbTest;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.cache.proto.CacheMeta;
import com.valdanor.pinduoduo.cache.proto.ReportMessage;
import com.valdanor.pinduoduo.http.client.QuickCallBizDelegate;
import com.valdanor.pinduoduo.http.client.QuickCallBizLogic;
import com.valdanor.pinduoduo.pmm.request.ReportRequestManager;
import com.valdanor.pinduoduo.report.config.ReportConfig;
import com.valdanor.pinduoduo.report.crash.ReportManager;
import com.valdanor.pinduoduo.reporting.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.bridge.UserInfoProvider;
import app.common.KvStore;
import app.obtedor.util.PapmUtils;
import config.remote.RemoteConfigProxy;
import exp.impl.AbTestImpl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import report.params.CustomReportParams;

@RunWith(RobolectricTestRunner.class)
public class PmmReporterTest {

    /**
     * The experiments with the flag on that sends reports at once, as this machine has no native
     * report cache.
     */
    public static class SendAtOnce extends AbTestImpl {
        @Override
        public IAbTest getAbTest() {
            IAbTest off = super.getAbTest();
            return (IAbTest) Proxy.newProxyInstance(IAbTest.class.getClassLoader(), new Class<?>[]{IAbTest.class},
                    (proxy, method, args) -> "isFlowControl".equals(method.getName())
                            && "ab_enable_downgrade_so_load_failed_5840".equals(args[0]) ? Boolean.TRUE : method.invoke(off, args));
        }
    }

    /**
     * A custom report after the start: it goes, gzipped, to the PMM host of the test environment
     * (over http, to this machine as the http proxy), tagged with what the app's report
     * environment gives.
     */
    @Test
    public void aReportAfterTheStartReachesThePmmHostWithTheAppsEnvironment() throws Exception {
        LocalServer server = new LocalServer(request -> "{}");
        try {
            KvStore.sDefault.putString("KV_DUO_ID", "42");
            KvStore.sDefault.putString("KV_PDD_ID", "pdd-7");
            submitThroughProxy(server, 91319);

            ReportMessage message = null;
            for (int i = 0; i < 500 && message == null; i++) {
                Thread.sleep(20);
                synchronized (server.requests) {
                    for (LocalServer.Received received : server.requests) {
                        if (received.path.equals("/api/pmm/defined")) {
                            assertEquals("gzip", received.headers.getFirst("Content-Encoding"));
                            ReportMessage read = ReportMessage.DEFAULT_INSTANCE.getParserForType()
                                    .parseFrom(PapmUtils.gunzip(received.body));
                            if ("91319".equals(read.items_.get(0).name)) {
                                message = read;
                            }
                        }
                    }
                }
            }
            assertNotNull(message);
            assertEquals("YOUR_APP_ID", message.logId_);
            assertEquals("shopco", message.tag_);
            assertEquals("2", message.extras_.get("p"));
            assertEquals("42", message.extras_.get("uid"));
            assertEquals("pdd-7", message.extras_.get("pid"));
            CacheMeta item = message.items_.get(0);
            assertEquals(400, item.type);
            assertEquals("pull", item.headers.get("custom_type"));
        } finally {
            KvStore.sDefault.removeValueForKey("KV_DUO_ID");
            KvStore.sDefault.removeValueForKey("KV_PDD_ID");
            KvStore.sDefault.removeValueForKey("KEY_IS_HTJ_ENV");
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            AbTest.getInstance().setImplClass(RemoteConfigProxy.class);
            server.stop();
        }
    }

    /**
     * A report whose first sending fails (the host drops the connection twice) is sent again and
     * reaches the PMM host.
     */
    @Test
    public void aReportThatFailsToSendIsRetried() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        LocalServer server = new LocalServer(request -> {
            if (request.path.equals("/api/pmm/defined") && new String(PapmUtils.gunzip(request.body),
                    StandardCharsets.ISO_8859_1).contains("91320") && sent.incrementAndGet() <= 2) {
                throw new IllegalStateException("connection dropped");
            }
            return "{}";
        });
        try {
            submitThroughProxy(server, 91320);

            for (int i = 0; i < 500 && sent.get() < 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, sent.get());
        } finally {
            KvStore.sDefault.removeValueForKey("KEY_IS_HTJ_ENV");
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            AbTest.getInstance().setImplClass(RemoteConfigProxy.class);
            server.stop();
        }
    }

    /**
     * In production a report that goes to the backup host (as a parsed request config sends it)
     * goes over https, as to the origin host.
     */
    @Test
    public void aReportToTheBackupHostGoesOverHttps() {
        PlaybackStateCompatApi21.initSdk();

        assertEquals(Collections.singletonList("https://backup.metrics.example/api/pmm/defined"), sendBatch());
    }

    /** A reporter in debug mode (enabled) still sends an ordinary report while the app is in use. */
    @Test
    public void aReporterInDebugModeSendsAnOrdinaryReportInTheForeground() {
        PlaybackStateCompatApi21.initSdk();
        PmmReporter.getInstance().callback = new UserInfoProvider() {
            @Override
            public boolean isDebugMode() {
                return true;
            }
        };

        assertEquals(1, sendBatch().size());
    }

    /** With the report config loaded, the strategy handed to native takes the config's numbers. */
    @Test
    public void theReportStrategyTakesTheLoadedConfigsNumbers() {
        PlaybackStateCompatApi21.initSdk();
        Robolectric.buildActivity(Activity.class).setup();
        ReportConfig.getInstance().loadConfig();

        ReportManager.getInstance().applyStrategy();

        List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("PddReport.PddReportManager");
        String strategy = lines.get(lines.size() - 1).msg;
        assertEquals("CmtReportSetReportStrategy, count:15, interval:30, delay:10",
                strategy.substring(0, strategy.indexOf(", backgroundAllowInterval")));
    }

    /**
     * The first report on a device tags it with the OS major version's and the brand's codes from
     * the system tags config (Android 13 is 66, Xiaomi 5).
     */
    @Test
    public void theFirstReportTagsTheOsVersionAndBrandCodesOfTheDevice() {
        PlaybackStateCompatApi21.initSdk();
        ShadowBuild.setVersionRelease("13");
        ShadowBuild.setBrand("Xiaomi");
        PmmReporter.getInstance().commonTags.clear();

        ReportMessage message = PmmReporter.getInstance().createReportBuilder(0, "/api/pmm/defined").build();

        assertEquals("66", message.extras_.get("osV"));
        assertEquals("5", message.extras_.get("d"));
    }

    /**
     * Sends a PMM batch through the request manager while an activity is started (the app in the
     * foreground); gives the URLs of the PMM calls made.
     */
    private static List<String> sendBatch() {
        Robolectric.buildActivity(Activity.class).setup();
        List<String> urls = new ArrayList<>();
        QuickCallBizLogic.getInstance().setIquickCallBizDelegate((QuickCallBizDelegate) Proxy.newProxyInstance(
                QuickCallBizDelegate.class.getClassLoader(), new Class<?>[]{QuickCallBizDelegate.class}, (proxy, method, args) -> {
                    if ("interceptRequest".equals(method.getName()) && ((Request) args[0]).url().encodedPath().startsWith("/api/pmm")) {
                        urls.add(((Request) args[0]).url().toString());
                        // Answered 200 here, so the batch neither leaves this machine nor is retried.
                        return new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, "{}")).build())
                                .build().newCall((Request) args[0]);
                    }
                    return "getBooleanConfig".equals(method.getName()) ? args[1] : null;
                }));
        try {
            ReportRequestManager.getInstance().makeRequest("/api/pmm/defined", new byte[0], "test");
        } finally {
            QuickCallBizLogic.getInstance().setIquickCallBizDelegate(null);
        }
        return urls;
    }

    /**
     * Starts the SDK in the test environment, whose PMM hosts take http, with those hosts sent to
     * the local server, and submits a custom report while an activity is started (the app in the
     * foreground).
     */
    private static void submitThroughProxy(LocalServer server, int id) {
        PlaybackStateCompatApi21.initSdk();
        Robolectric.buildActivity(Activity.class).setup();
        KvStore.sDefault.putBoolean("KEY_IS_HTJ_ENV", true);
        AbTest.getInstance().setImplClass(SendAtOnce.class);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));

        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = id;
        builder.tags = Collections.singletonMap("type", "pull");
        ITracker.PMMReport().submit(builder.build());
    }
}
