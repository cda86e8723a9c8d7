package com.valdanor.pinduoduo.xlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompatApi21;

import com.tencent.mars.xlog.PLog;
import com.valdanor.basiccomponent.titan.push.TitanPushDispatcher;
import com.valdanor.basiccomponent.titan.push.TitanPushMessage;
import com.valdanor.core.config.Configuration;
import com.valdanor.pinduoduo.commandcenter.CommandCenter;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.config.GalerieThreadManager;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.logupload.XlogUploadCallback;
import com.valdanor.pinduoduo.reporting.LocalCrashReports;
import com.valdanor.pinduoduo.reporting.LocalServer;
import com.valdanor.pinduoduo.reporting.LocalUploadHosts;
import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.xlog.upload.JsResponder;
import com.valdanor.pinduoduo.xlog.upload.UploadIdentity;
import com.valdanor.pinduoduo.xlog.upload.UploadRecorder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;


/**
 * The debug screen's log upload: the day's log files of every process are gzipped, signed and
 * uploaded to the upload host, each address is reported to the report host, and the callback
 * hears which file went where.
 */
@RunWith(RobolectricTestRunner.class)
public class XlogUploadManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;
    private String signature = "{\"signature\":\"signed\"}";
    /** Uploads of a file whose name holds this fail, when set. */
    private volatile String failingFile;

    private static class Result implements XlogUploadCallback {
        final CountDownLatch finished = new CountDownLatch(1);
        boolean started;
        boolean success;
        Map<String, String> urls;
        Map<String, String> errors;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onProgress(long current, long total) {
        }

        @Override
        public void onFinish(boolean success, Map<String, String> sucFileDownLoadUrls, Map<String, String> failFileErrorMsgs) {
            this.success = success;
            this.urls = new HashMap<>(sucFileDownLoadUrls);
            this.errors = new HashMap<>(failFileErrorMsgs);
            finished.countDown();
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new LocalServer(request -> {
            if (request.path.endsWith("/signature")) {
                return signature;
            }
            if (request.path.endsWith("/general_file") && failingFile != null && request.text().contains(failingFile)) {
                return "{}";
            }
            if (request.path.endsWith("/general_file")) {
                return "{\"url\":\"https://files.example/" + server.requests.size() + "\"}";
            }
            return "{}";
        });
        GalerieService.getInstance().setGalerieInnerImpl(new LocalUploadHosts(server.url("")));
        String local = server.url("");
        XlogUpload.hostConfig = new UploadIdentity() {
            @Override
            public String getKey() {
                return local;
            }

            @Override
            public String getSecret() {
                return local;
            }
        };
        XlogUpload.fileDir = folder.getRoot().getPath();
        XlogUpload.initialized = true;
    }

    @After
    public void tearDown() {
        server.stop();
        XlogUpload.initialized = false;
        UploadRecorder.getInstance().retryRequests.clear();
    }

    /** The settings of a log pull: the log hosts under the key that XlogHostManager follows. */
    public static class XlogHosts extends LocalCrashReports {
        static volatile String hosts;

        @Override
        public String getConfiguration(String key, String defValue) {
            return "xlog.xlog_report_host_config".equals(key) ? hosts : defValue;
        }
    }

    /** Runs the main thread's work until the condition holds, twenty seconds at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private File log(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private List<LocalServer.Received> requestsTo(String pathEnd) {
        List<LocalServer.Received> found = new ArrayList<>();
        synchronized (server.requests) {
            for (LocalServer.Received r : server.requests) {
                if (r.path.endsWith(pathEnd)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private Result upload(long day) throws InterruptedException {
        Result result = new Result();
        XlogUploadManager.upload(XlogUpload.newUpload("debug")
                .setType("all")
                .setForceUpload(false)
                .addDate(day)
                .setCallback(result)
                .needRetry(false)
                .build());
        assertTrue(result.finished.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void theDaysLogsAreUploadedAndTheirAddressesReported() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File main = log("main_" + today + ".xlog", "main process log");
        log("push_" + today + ".xlog", "push process log");
        log("main_20000101.xlog", "an old day");

        Result result = upload(System.currentTimeMillis());

        assertTrue(result.started);
        assertTrue(result.success);
        assertEquals(new HashSet<>(java.util.Arrays.asList("main_" + today + ".xlog", "push_" + today + ".xlog")), result.urls.keySet());
        assertTrue(result.errors.isEmpty());
        assertEquals(2, requestsTo("/general_file").size());
        // the file went gzipped (its gzip copy is gone) and, uploaded, is deleted as the request asks
        assertFalse(main.exists());
        assertFalse(new File(main.getPath() + ".gz").exists());
        assertTrue(new File(folder.getRoot(), "main_20000101.xlog").exists());
        // each address reaches the report host (sent on the network thread)
        long until = System.currentTimeMillis() + 10000;
        while (requestsTo("/api/apm/xlog/report").size() < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        List<LocalServer.Received> reports = requestsTo("/api/apm/xlog/report");
        assertEquals(2, reports.size());
        JSONObject report = new JSONObject(reports.get(0).text());
        assertEquals("debug", report.getString("tag"));
        assertEquals(result.urls.get(report.getString("file_name")), report.getString("url"));
        assertEquals("all", report.getJSONObject("extras").getString("type"));
    }

    /**
     * A first file that fails before the next file is started (here each upload runs in place)
     * keeps the request for a retry, though the file after it is uploaded.
     */
    @Test
    public void aFileThatFailsBeforeTheNextStartsKeepsItsRequestForARetry() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        log("main_" + today + ".xlog", "main process log");
        log("push_" + today + ".xlog", "push process log");
        failingFile = "main_";
        GalerieThreadManager threads = GalerieThreadManager.Holder.INSTANCE;
        TaskQueue scheduler = threads.scheduler;
        UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
        boolean singleThreadpool = config.singleThreadpool;
        config.singleThreadpool = false;
        threads.scheduler = new TaskQueue() {
            @Override
            public void post(String name, Runnable task) {
                task.run();
            }

            @Override
            public void clear() {
            }
        };
        try {
            Result result = new Result();
            XlogUploadManager.upload(XlogUpload.newUpload("debug").setType("all").setForceUpload(false)
                    .addDate(System.currentTimeMillis()).setCallback(result).needRetry(true).build());

            assertEquals(java.util.Collections.singleton("main_" + today + ".xlog"), result.errors.keySet());
            assertEquals(1, UploadRecorder.getInstance().retryRequests.size());
        } finally {
            threads.scheduler = scheduler;
            config.singleThreadpool = singleThreadpool;
        }
    }

    @Test
    public void aDayWithoutLogsEndsAtOnceUnsuccessful() throws InterruptedException {
        Result result = upload(System.currentTimeMillis());

        assertFalse(result.success);
        assertEquals("no log file", result.errors.get("debug"));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFailedUploadIsReportedAndNotKeptWhenNoRetryIsAsked() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File main = log("main_" + today + ".xlog", "main process log");
        signature = "{}";

        Result result = upload(System.currentTimeMillis());

        assertFalse(result.success);
        assertEquals(java.util.Collections.singleton(main.getName()), result.errors.keySet());
        assertTrue(main.exists());
        assertTrue(UploadRecorder.getInstance().retryRequests.isEmpty());
        assertTrue(requestsTo("/api/apm/xlog/report").isEmpty());
    }

    /**
     * A log pull from the server, as the start sets it up: PLog writes the day's log file, and a
     * Titan push of the command center's type with template pull_app_log uploads it to the upload
     * host that the xlog host setting names and reports its address to that setting's report host.
     * A request that the upload host answers with an error reports nothing and is kept for a retry.
     */
    @Test
    public void aPulledDaysLogGoesToTheHostsOfTheSetting() throws Exception {
        // earlier starts of this process registered their push handler and listener too
        TitanPushDispatcher.unregisterAllHandler(180001);
        CommandCenter.getInstance().listeners.clear();
        PlaybackStateCompatApi21.initSdk();
        shadowOf(Looper.getMainLooper()).idle();
        XlogHosts.hosts = "{\"xlogReportHost\":\"" + server.url("") + "\",\"logUploadHost\":\"" + server.url("") + "\"}";
        Configuration.getInstance().init(XlogHosts.class);
        // made on first use, as in a new process
        XlogHostManager.instance = null;
        PLog.i("Pull", "a line for the pull");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File log = new File(XlogUpload.fileDir, "jinbao_" + today + ".xlog");
        long now = System.currentTimeMillis() / 1000;
        String command = "[{\"command_id\":1,\"template_id\":\"pull_app_log\",\"payload\":" + JSONObject.quote(
                "{\"start\":" + now + ",\"end\":" + now + ",\"ignoreSizeLimit\":true,\"processNames\":\"titan\",\"taskId\":\"pull\"}") + "}]";

        signature = "{\"error_code\":40001,\"error_msg\":\"busy\"}";
        assertTrue(TitanPushDispatcher.handleMessage(180001, new TitanPushMessage(180001, 0, "m1", command)));
        await(() -> !UploadRecorder.getInstance().retryRequests.isEmpty());
        JsResponder failed = UploadRecorder.getInstance().retryRequests.iterator().next();
        assertFalse(requestsTo("/signature").isEmpty());
        assertTrue(requestsTo("/general_file").isEmpty());
        assertTrue(requestsTo("/api/apm/xlog/report").isEmpty());

        signature = "{\"signature\":\"signed\"}";
        assertTrue(TitanPushDispatcher.handleMessage(180001, new TitanPushMessage(180001, 0, "m2", command)));
        await(() -> !requestsTo("/api/apm/xlog/report").isEmpty());
        List<LocalServer.Received> uploads = requestsTo("/general_file");
        assertEquals(1, uploads.size());
        // gzipped, as the command asks
        byte[] body = uploads.get(0).body;
        int at = 0;
        while (body[at] != 0x1f || body[at + 1] != (byte) 0x8b) {
            at++;
        }
        byte[] uploaded = LocalServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body, at, body.length - at)));
        assertTrue(new String(uploaded, StandardCharsets.UTF_8).contains("I/Pull: a line for the pull"));
        JSONObject report = new JSONObject(requestsTo("/api/apm/xlog/report").get(0).text());
        assertEquals(log.getName(), report.getString("file_name"));
        assertEquals("pull", report.getString("tag"));
        assertEquals("jinbao", report.getString("process_tag"));
        assertTrue(report.getString("url").startsWith("https://files.example/"));
        assertFalse(failed.requestId.equals(report.getString("request_id")));
        assertEquals(1, requestsTo("/api/apm/xlog/report").size());
        assertTrue(log.exists());
    }
}
