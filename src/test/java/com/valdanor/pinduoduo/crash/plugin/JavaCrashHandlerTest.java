package com.valdanor.pinduoduo.crash.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valdanor.pinduoduo.apm.crash.service.CrashReportIntentService;
import com.valdanor.pinduoduo.process.info.ProcessInfo;
import com.valdanor.pinduoduo.reporting.LocalCrashReports;
import com.valdanor.pinduoduo.reporting.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An uncaught exception is written to a crash report file, the report service is started for it,
 * and the handler that was there before still gets the exception; the service uploads the report
 * to the address remote config gives and then deletes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaCrashHandlerTest {

    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Answers every request with "{}" and records it for the upload assertions.
        server = new LocalServer(request -> "{}");
        // Remote config gets this local server as the report address, so the service uploads here.
        LocalCrashReports.start(app, server.url("/cmt/j.webp"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCrashIsSavedAndItsReportStarted() throws Exception {
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // The lambda plays the handler that was installed before. It must still receive the crash.
        JavaCrashHandler handler = new JavaCrashHandler((t, e) -> previous.set(e), new HashSet<>());
        RuntimeException crash = new IllegalStateException("boom in test");

        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, previous.get());
        // Robolectric records started services instead of running them, so the test reads the
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CrashReportIntentService.class.getName(), started.getComponent().getClassName());
        // The ProcessInfo extra under "crashIntent" carries the report file's path in its name
        // field.
        File report = new File(((ProcessInfo) started.getParcelableExtra("crashIntent")).name);
        assertTrue(report.getPath(), report.exists());
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("boom in test"));
        // Throws if the report is not valid JSON, which fails the test.
        new JSONObject(text);
    }

    @Test
    public void theReportServiceUploadsTheCrashAndDeletesItsFile() {
        new JavaCrashHandler((t, e) -> { }, new HashSet<>())
                .uncaughtException(Thread.currentThread(), new IllegalArgumentException("uploaded in test"));
        Intent started = shadowOf(app).getNextStartedService();
        File report = new File(((ProcessInfo) started.getParcelableExtra("crashIntent")).name);

        // Runs the service's work on this thread, so the upload and the delete are done when it
        // returns.
        Robolectric.buildIntentService(CrashReportIntentService.class, started).handleIntent();

        assertEquals(1, server.requests.size());
        assertEquals("/cmt/j.webp", server.requests.get(0).path);
        assertFalse(report.exists());
    }
}
