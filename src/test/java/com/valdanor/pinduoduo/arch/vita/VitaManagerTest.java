package com.valdanor.pinduoduo.arch.vita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.vita.cleaner.CleanResult;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessInfo;
import com.valdanor.pinduoduo.arch.vita.fs.executor.FsOperationExecutor;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFetcherImpl;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.arch.vita.module.VitaCleanerImpl;
import com.valdanor.pinduoduo.arch.vita.patch.ComponentPatch;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.patch.apply.PatchApplier;
import com.valdanor.tormero.app.meco.JinBaoVitaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.iris.IrisDownloadService;
import app.iris.util.DownloadManager;
import app.startup.ApplicationContextProvider;
import network.util.NetworkCache;
import network.util.NetworkInfoFuture;
import network.util.NetworkState;

/**
 * Vita as the app starts it: MainProcessProfile sets JinBaoVitaProvider (here a subclass whose
 * host is this machine's server) and downloads go through iris. Packages must pass
 * VitaUtils.verifySign, whose public key is fixed in the code and whose private key is nowhere, so
 * a served package can only be refused; the unpacking, reading and updating that follow a
 * verified download are driven through the component's patch, as the downloader calls it.
 */
@RunWith(RobolectricTestRunner.class)
// vita is made once a process: a sandbox of its own (its own instrumentation), so no other test's
// vita is found here
@Config(instrumentedPackages = "com.valdanor.pinduoduo.arch.vita")
public class VitaManagerTest {

    static String host;

    /** The app's provider, asking this machine's server for components. */
    public static class LocalVitaProvider extends JinBaoVitaProvider {
        @Override
        public String providerHost() {
            return host;
        }
    }

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /**
     * A package: one file, its manifest (<compId>.manifest: the files to keep) and the md5 list
     * (<compId>.md5checker) it is checked against once unpacked.
     */
    private static byte[] pkg(String compId, String version, String file, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        String checker = "{\"md5PackMap\":{\"" + file + "\":{\"md5\":\"" + md5 + "\",\"length\":" + bytes.length + "}}}";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(file));
            out.write(bytes);
            out.putNextEntry(new ZipEntry(compId + ".md5checker"));
            out.write(checker.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry(compId + ".manifest"));
            out.write(("PDD_MANIFEST\nVERSION:" + version + "\nKEEP:\n" + file + "\n").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        byte[] served = pkg("web.demo", "1.0.0", "index.html", "<p>v1</p>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(path + " " + body);
            byte[] reply = served;
            if (body.contains("web.down")) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            if (path.equals("/api/app/v1/component/manual/query") && body.contains("web.slow")) {
                // nothing newer, and the next request is to wait a second
                reply = "{\"delay_time\":1000,\"latest\":[]}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/app/v1/component/manual/query") && !body.contains("web.demo")) {
                // nothing newer than what the client has
                reply = "{\"delay_time\":0,\"latest\":[]}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/app/v1/component/manual/query")) {
                String sign = "c2lnbmVkIGJ5IG5vIG9uZQ==";
                reply = ("{\"delay_time\":0,\"latest\":[{\"cpnt_id\":\"web.demo\",\"version\":\"1.0.0\",\"build_no\":\"1\","
                        + "\"dir_name\":\"web.demo\",\"type\":\"web\",\"url_sevenz\":\"" + host + "/pkg/web.demo-1.0.0.7z\","
                        + "\"signkey_sevenz\":\"" + sign + "\",\"url\":\"" + host + "/pkg/web.demo-1.0.0.zip\","
                        + "\"signkey\":\"" + sign + "\"}]}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();

        // as MainProcessProfile starts iris and vita
        CommandCommands.application = RuntimeEnvironment.getApplication();
        // the app's start has made a Foundation already (or an earlier test's): this test makes its own
        Field foundation = Foundation.class.getDeclaredField("INSTANCE");
        foundation.setAccessible(true);
        foundation.set(null, null);
        Foundation.init(RuntimeEnvironment.getApplication(), () -> "device-1");
        DownloadManager.strategy = new ApplicationContextProvider();
        IrisDownloadService.getInstance().callerManagerClass = DownloadManager.class;
        VitaManager.setVitaProviderClass(LocalVitaProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // the start-up's Foundation is made once a process: the next test starts without it
        Field foundation = Foundation.class.getDeclaredField("INSTANCE");
        foundation.setAccessible(true);
        foundation.set(null, null);
    }

    /** Asks the server for the component's latest version, as ReleaseProvider does; returns how the fetch ended. */
    private String fetch(VitaManager vita, String compId) throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        vita.fetchLatestComps(Collections.singletonList(compId), (id, result, errorCode) -> {
            results.add(id + " " + result + " " + errorCode);
            ended.countDown();
        });
        long until = System.currentTimeMillis() + 30_000;
        while (!ended.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(String.valueOf(requests), 1, results.size());
        return results.get(0);
    }

    @Test
    public void fetchedPackagesWhoseSignatureFailsAreRefusedInTurnAndNothingIsInstalled() throws Exception {
        VitaManager vita = VitaManager.get();
        assertTrue(vita.getClass().getName(), vita instanceof VitaManagerImpl);
        assertEquals("web.demo FAIL No more url to retry", fetch(vita, "web.demo"));
        assertTrue(String.valueOf(requests), requests.get(0).contains("\"cpnt_id\":\"web.demo\""));
        // the 7z package is refused, then the zip one: no package format is left to try
        assertEquals(3, requests.size());
        assertTrue(String.valueOf(requests), requests.get(1).startsWith("/pkg/web.demo-1.0.0.7z"));
        assertTrue(String.valueOf(requests), requests.get(2).startsWith("/pkg/web.demo-1.0.0.zip"));
        assertEquals("0.0.0", vita.getComponentVersion("web.demo"));
        assertNull(vita.loadResourcePath("web.demo", "index.html"));
    }

    @Test
    public void aFailedQueryEndsTheFetchAsFailed() throws Exception {
        VitaManager vita = VitaManager.get();
        assertEquals("web.down FAIL error code: -3", fetch(vita, "web.down"));
        assertEquals(String.valueOf(requests), 1, requests.size());
        assertEquals("0.0.0", vita.getComponentVersion("web.down"));
    }

    @Test
    public void aFetchHeldBackForTheNextRequestIsAnsweredWhenItCannotBeSent() throws Exception {
        VitaManager vita = VitaManager.get();
        assertEquals("web.slow NO_UPDATE ", fetch(vita, "web.slow"));
        // within the second the server asked for, the next fetch is held back; by the time it is
        // due the device is offline
        NetworkState offline = new NetworkState();
        offline.connected = false;
        NetworkState online = NetworkCache.cache;
        NetworkCache.cache = offline;
        NetworkInfoFuture.cachedState = offline;
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        try {
            vita.fetchLatestComps(Collections.singletonList("web.later"), (id, result, errorCode) -> results.add(id + " " + result + " " + errorCode));
            long until = System.currentTimeMillis() + 10_000;
            while (results.isEmpty() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } finally {
            NetworkCache.cache = online;
            NetworkInfoFuture.cachedState = null;
            // the fetcher is made once a process and its clock moved on: the next test starts
            // with no request sent, as a new process does
            Field last = VitaFetcherImpl.class.getDeclaredField("lastRequestTime");
            last.setAccessible(true);
            last.set(VitaContext.getModuleProvider().vitaFetcher(), -1L);
        }
        assertEquals(Collections.singletonList("web.later FAIL NoNetwork"), results);
        assertEquals(String.valueOf(requests), 1, requests.size());
    }

    /**
     * Installs a package as the downloader does once its signature is verified; one given tags is
     * a component fetched by hand (not auto-upgraded) with those tags.
     */
    private static boolean install(String compId, String version, String file, String text, String... tags) throws Exception {
        File pkg = new File(RuntimeEnvironment.getApplication().getCacheDir(), compId + "-" + version + ".zip");
        Files.write(pkg.toPath(), pkg(compId, version, file, text));
        RemoteComponentInfo info = new RemoteComponentInfo();
        info.uniqueName = compId;
        info.version = version;
        info.buildNumber = "1";
        info.dirName = compId;
        info.type = "web";
        info.diffType = "zip";
        info.tags = new ArrayList<>(Arrays.asList(tags));
        info.autoUpgrade = tags.length == 0;
        List<Exception> failures = new ArrayList<>();
        boolean done = VitaContext.getComponentPatchManager().getComponentPatch(compId)
                .upgradeComponent(pkg.getAbsolutePath(), info, new ComponentPatch.Listener() {
                    @Override
                    public void onPatchStart(PatchApplier patcher) {
                    }

                    @Override
                    public void onPatchToExtraDirSucc() {
                    }

                    @Override
                    public void onPatchUpgradeSucc() {
                    }

                    @Override
                    public void onPatchFail(Exception e) {
                        failures.add(e);
                    }
                });
        assertEquals(Collections.emptyList(), failures);
        return done;
    }

    private static String read(VitaManager vita, String compId, String file) throws Exception {
        String path = vita.loadResourcePath(compId, file);
        assertNotNull(path);
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aPackageIsUnpackedReadAndUpdatedToANewerVersion() throws Exception {
        VitaManager vita = VitaManager.get();
        assertTrue(install("web.shop", "1.0.0", "index.html", "<p>v1</p>"));
        assertEquals("1.0.0", vita.getComponentVersion("web.shop"));
        assertEquals("<p>v1</p>", read(vita, "web.shop", "index.html"));
        // the check for updates names the installed version; the server has nothing newer
        assertEquals("web.shop NO_UPDATE ", fetch(vita, "web.shop"));
        assertTrue(requests.get(0), requests.get(0).contains("{\"cpnt_id\":\"web.shop\",\"version\":\"1.0.0\""));

        assertTrue(install("web.shop", "1.1.0", "index.html", "<p>v2</p>"));
        assertEquals("1.1.0", vita.getComponentVersion("web.shop"));
        assertEquals("<p>v2</p>", read(vita, "web.shop", "index.html"));
        assertTrue(new File(vita.getComponentDir("web.shop"), "index.html").isFile());
    }

    @Test
    public void theRootCleanupKeepsAFolderWrittenMinutesAgo() throws Exception {
        VitaManager.get();
        assertTrue(install("web.keep", "1.0.0", "index.html", "<p>v1</p>"));
        File fresh = new File(VitaContext.getComponentDir(), "web.fresh");
        assertTrue(fresh.mkdirs());
        // the clock reads days on; the folder, in no component's record yet, was written two
        // minutes ago
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        assertTrue(fresh.setLastModified(ShadowSystem.currentTimeMillis() - 2 * 60 * 1000L));
        VitaFileManager.get().cleanRootDirsAsync();
        // file operations run one at a time, in turn
        CountDownLatch done = new CountDownLatch(1);
        FsOperationExecutor.get().execute(done::countDown);
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        assertTrue(fresh.isDirectory());
    }

    @Test
    public void aTimedCleanKeepsAComponentWhoseAccessRecordHasNoHistory() throws Exception {
        VitaManager vita = VitaManager.get();
        assertTrue(install("web.idle", "1.0.0", "index.html", "<p>v1</p>", "resource"));
        VitaContext.getModuleProvider().vitaAccessRecorder().databaseProvider.safelyAccessDao()
                .insert(new VitaAccessInfo("web.idle", "1.0.0"));
        // enough cold starts and days since the last clean (none), and the component is past its
        // first week
        VitaContext.getModuleProvider().sharedMMKV().putLong("vita_main_process_startup_count", 7);
        ShadowSystemClock.advanceBy(Duration.ofDays(31));
        List<CleanResult> results = new ArrayList<>();
        VitaCleanerImpl.getInstance().start(results::add);
        assertEquals(1, results.size());
        assertTrue(results.get(0).getCompIdSizeDetails().isEmpty());
        assertEquals("1.0.0", vita.getComponentVersion("web.idle"));
    }

    @Test
    public void aComponentRecordHitsOnlyWhenTheAppVersionIsWithinItsBounds() {
        VitaManager.get();
        // the app is version 1.0.0
        assertTrue(VersionUtils.isHitAppVersion("0.9", "1.1"));
        assertFalse(VersionUtils.isHitAppVersion("-\u221e", "0.9"));
    }

    @Test
    public void anOlderPackageDoesNotReplaceANewerOne() throws Exception {
        VitaManager vita = VitaManager.get();
        assertTrue(install("web.cart", "1.10.0", "index.html", "<p>new</p>"));
        assertTrue(install("web.cart", "1.9.9", "index.html", "<p>old</p>"));
        assertEquals("1.10.0", vita.getComponentVersion("web.cart"));
        assertEquals("<p>new</p>", read(vita, "web.cart", "index.html"));
    }
}
