package com.valdanor.app_upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.core.config.Configuration;
import com.valdanor.pinduoduo.arch.foundation.Foundation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.download.iris.IrisDownloadService;
import app.iris.util.DownloadManager;
import app.net.dns.DefaultHostPolicy;
import config.api.ConfigChangeListener;
import config.api.ConfigService;
import config.api.ConfigStatListener;
import config.api.ConfigVersionListener;

/**
 * The upgrade flow as the app sets it up: a check asks the upgrade server (the "upgrade.host"
 * setting) for a newer build, a silent offer is downloaded through iris, and then offered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeImplTest {

    /**
     * Static, because Configuration is handed the config's class and makes its own instance, which
     * reads the address from here.
     */
    public static String host;

    /** The settings: only the upgrade server's address. */
    public static class UpgradeHostConfig implements ConfigService {
        @Override
        public String getConfiguration(String key, String defValue) {
            // Only upgrade.host is answered; every other key gets its default.
            return "upgrade.host".equals(key) ? host : defValue;
        }

        @Override
        public boolean registerListener(String key, ConfigChangeListener listener) {
            // Listeners are refused: no setting changes while a test runs.
            return false;
        }

        @Override
        public boolean staticRegisterListener(String key, boolean flag, ConfigChangeListener listener) {
            return false;
        }

        @Override
        public boolean unregisterListener(String key, ConfigChangeListener listener) {
            return false;
        }

        @Override
        public boolean staticUnregisterListener(String key, ConfigChangeListener listener) {
            return false;
        }

        @Override
        public void registerConfigVersionListener(ConfigVersionListener listener) {
        }

        @Override
        public void unRegisterConfigVersionListener(ConfigVersionListener listener) {
        }

        @Override
        public void registerConfigStatListener(ConfigStatListener listener) {
        }

        @Override
        public void unRegisterConfigStatListener(ConfigStatListener listener) {
        }
    }

    /**
     * The served download file. Its content is not checked as an apk here.
     */
    private final byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
    /**
     * Synchronized: the server's handler thread adds entries while the test thread reads them.
     */
    private final List<String> checks = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and host is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/app/v1/upgrade", exchange -> {
            checks.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A build number far above the app's, with silence "Always", so the check finds it
            // newer and downloads it quietly. The url points back at this server.
            byte[] reply = ("{\"build_no\":99999,\"version\":\"9.9.9\",\"upgrade_internal_no\":7,\"upgrade_sub_type\":\"Normal\","
                    + "\"silence\":\"Always\",\"url\":\"" + host + "/files/app.apk\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is sent up front and matches the bytes written.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        Configuration.getInstance().init(UpgradeHostConfig.class);

        Context app = RuntimeEnvironment.getApplication();
        // Foundation keeps one instance. Clearing it lets init run again with this test's device
        // id.
        Field started = Foundation.class.getDeclaredField("INSTANCE");
        started.setAccessible(true);
        started.set(null, null);
        Foundation.init(RuntimeEnvironment.getApplication(), () -> "device-1");
        // The download manager takes its context from this policy.
        DownloadManager.strategy = new DefaultHostPolicy() {
            @Override
            public Context getContext() {
                return app;
            }
        };
        // The download service is pointed at DownloadManager, which uses the policy above.
        IrisDownloadService.getInstance().callerManagerClass = DownloadManager.class;
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Removing the test config keeps later tests from reaching the stopped server.
        Configuration.getInstance().init(null);
        // the start-up's Foundation is made once a process: the next test starts without it
        Field foundation = Foundation.class.getDeclaredField("INSTANCE");
        foundation.setAccessible(true);
        foundation.set(null, null);
    }

    @Test
    public void aNewerBuildIsFoundDownloadedAndOffered() throws Exception {
        // getInstance returns a shared instance that can still hold an earlier test's state.
        AppUpgradeImpl upgrade = AppUpgradeImpl.getInstance(RuntimeEnvironment.getApplication());
        upgrade.dismissDialog(); // a main screen that an earlier test left up would take the offer
        List<Integer> events = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch downloaded = new CountDownLatch(1);
        upgrade.setUpgradeListener((event, info, extra) -> {
            events.add(event);
            if (event == 5) {
                downloaded.countDown();
            }
            // false is returned for every event.
            return false;
        });

        // Starts the check. The request it sends is marked manual, as checked below.
        upgrade.setForceUpgrade(true);

        long until = System.currentTimeMillis() + 30_000;
        // The flow posts to the main looper, which only runs when idled here, so the test polls
        // for up to 30 s.
        while (!downloaded.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, downloaded.getCount());
        assertTrue(checks.get(0), checks.get(0).contains("\"manual\":true"));
        assertEquals(Integer.valueOf(1), events.get(0));
        until = System.currentTimeMillis() + 5000;
        AppUpgradeInfo offered = null;
        // The offer is set on the main looper after the download, so the test idles until
        // pendingUpgradeInfo appears.
        while (offered == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            offered = upgrade.pendingUpgradeInfo;
        }
        assertNotNull(offered);
        assertEquals("9.9.9", offered.version);
    }
}
