package app.download.iris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.SocketException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.iris.util.DownloadManager;
import app.net.dns.DefaultHostPolicy;
import download.DownloadCore;
import download.core.connection.DownloadConnection;

/**
 * A download through the iris service as the app sets it up: the caller manager is the engine's
 * DownloadManager, and the host policy hands it the application.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisDownloadServiceTest {

    private final byte[] content = new byte[300 * 1024];
    private final byte[] slowContent = new byte[1024 * 1024];
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    /** A download's callback: its last progress, and its result once it ends. */
    private static class Result implements DownloadCallback<DownloadResponse> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicLong progress = new AtomicLong();
        volatile DownloadResponse response;

        @Override
        public void onProgress(long currentBytes, long totalBytes) {
            progress.set(currentBytes);
        }

        @Override
        public void onCompleted(DownloadResponse result) {
            response = result;
            done.countDown();
        }

        DownloadResponse await() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return response;
        }
    }

    private DownloadRequest request(String path, int networkType) {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        builder.business = "test";
        builder.setNetworkType(networkType);
        return builder.build();
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        for (int i = 0; i < slowContent.length; i++) {
            slowContent[i] = (byte) (i * 17 + i / 4096);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
        // the slow file: 16 KB every 20 ms, from the requested range on
        server.createContext("/slow/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (slowContent.length - 1) + "/" + slowContent.length);
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, slowContent.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < slowContent.length; i += 16 * 1024) {
                    out.write(slowContent, i, Math.min(16 * 1024, slowContent.length - i));
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client stopped reading: the download was paused
            }
        });
        server.start();

        Context app = RuntimeEnvironment.getApplication();
        CommandCommands.application = RuntimeEnvironment.getApplication();
        DownloadManager.strategy = new DefaultHostPolicy() {
            @Override
            public Context getContext() {
                return app;
            }
        };
        IrisDownloadService.getInstance().callerManagerClass = DownloadManager.class;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsAFileWithProgressAndReportsItsStatus() throws Exception {
        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/package.zip";
        builder.business = "test";
        DownloadRequest request = builder.build();

        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<DownloadResponse> result = new AtomicReference<>();
        AtomicLong progress = new AtomicLong();
        IrisCaller<DownloadResponse> caller = IrisDownloadService.getInstance().newCaller(request);
        assertNotNull(caller);
        String id = caller.start(new DownloadCallback<DownloadResponse>() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                progress.set(currentBytes);
            }

            @Override
            public void onCompleted(DownloadResponse response) {
                result.set(response);
                done.countDown();
            }
        });

        assertTrue(done.await(20, TimeUnit.SECONDS));
        DownloadResponse response = result.get();
        assertEquals(id, response.id);
        assertEquals(response.errorMsg, 8, response.status);
        assertEquals(content.length, response.totalSize);
        File file = new File(response.fileSavePath);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertTrue(progress.get() > 0);
    }

    @Test
    public void aTopPriorityDownloadPausesAnotherWhichThenResumesFromItsBreakpoint() throws Exception {
        Result slow = new Result();
        String slowId = IrisDownloadService.getInstance().newCaller(request("/slow/video.mp4", 2)).start(slow);
        long waitUntil = System.currentTimeMillis() + 10_000;
        while (slow.progress.get() < 64 * 1024 && System.currentTimeMillis() < waitUntil) {
            Thread.sleep(10);
        }
        CallerInfo running = IrisDownloadService.getInstance().getCallerInfo(slowId);
        assertEquals(2, running.status);

        Result urgent = new Result();
        IrisDownloadService.getInstance().newCaller(request("/files/patch.zip", 8)).start(urgent);

        assertEquals(8, urgent.await().status);
        DownloadResponse response = slow.await();
        assertEquals(response.errorMsg, 8, response.status);
        assertTrue(response.fromBreakpoint);
        assertEquals(2, ranges.size());
        assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9]\\d*-"));
        assertArrayEquals(slowContent, Files.readAllBytes(new File(response.fileSavePath).toPath()));
    }

    @Test
    public void removingAQueuedDownloadLeavesTheQueueRunning() throws Exception {
        Result slow = new Result();
        IrisDownloadService.getInstance().newCaller(request("/slow/first.mp4", 8)).start(slow);
        long waitUntil = System.currentTimeMillis() + 10_000;
        while (slow.progress.get() == 0 && System.currentTimeMillis() < waitUntil) {
            Thread.sleep(10);
        }

        // both wait behind the top-priority download; the first is removed while it waits
        String removedId = IrisDownloadService.getInstance().newCaller(request("/files/removed.zip", 2)).start(new Result());
        IrisDownloadService.getInstance().removeCaller(removedId);
        Result queued = new Result();
        IrisDownloadService.getInstance().newCaller(request("/files/queued.zip", 2)).start(queued);

        assertEquals(8, slow.await().status);
        DownloadResponse response = queued.await();
        assertEquals(response.errorMsg, 8, response.status);
        assertArrayEquals(content, Files.readAllBytes(new File(response.fileSavePath).toPath()));
    }

    /** A connection whose transfer aborts after its first read, as a dropped link does. */
    private static class AbortingConnection implements DownloadConnection, DownloadConnection.Connected {
        private final DownloadConnection connection;
        private Connected connected;

        AbortingConnection(DownloadConnection connection) {
            this.connection = connection;
        }

        @Override
        public void addHeader(String key, String value) {
            connection.addHeader(key, value);
        }

        @Override
        public boolean setRequestMethod(String method) throws ProtocolException {
            return connection.setRequestMethod(method);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return connection.getHeaderFields();
        }

        @Override
        public Connected execute() throws IOException {
            connected = connection.execute();
            return this;
        }

        @Override
        public void release() {
            connection.release();
        }

        @Override
        public int getResponseCode() throws IOException {
            return connected.getResponseCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new FilterInputStream(connected.getInputStream()) {
                private boolean read;

                @Override
                public int read(byte[] buffer, int offset, int length) throws IOException {
                    if (read) {
                        throw new SocketException("Software caused connection abort");
                    }
                    read = true;
                    return super.read(buffer, offset, length);
                }
            };
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return connected.getResponseHeaders();
        }

        @Override
        public String getHeaderField(String name) {
            return connected.getHeaderField(name);
        }

        @Override
        public String getRedirectUrl() {
            return connected.getRedirectUrl();
        }
    }

    @Test
    public void aTransferThatKeepsAbortingFailsAfterThreeRetries() throws Exception {
        DownloadConnection.Factory factory = DownloadCore.getInstance().connectionFactory;
        AtomicInteger attempts = new AtomicInteger();
        DownloadCore.getInstance().connectionFactory = (url, connectionType) -> {
            attempts.incrementAndGet();
            return new AbortingConnection(factory.openConnection(url, connectionType));
        };
        try {
            Result aborting = new Result();
            IrisDownloadService.getInstance().newCaller(request("/files/aborting.zip", 2)).start(aborting);

            // the retries wait 0, 1 and 2 s on the handler's clock, which moves only when told to
            long until = System.currentTimeMillis() + 20_000;
            while (aborting.done.getCount() > 0 && System.currentTimeMillis() < until) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            DownloadResponse response = aborting.await();
            assertEquals(16, response.status);
            assertEquals(3, response.retryCount);
            assertEquals(4, attempts.get());
        } finally {
            DownloadCore.getInstance().connectionFactory = factory;
        }
    }
}
