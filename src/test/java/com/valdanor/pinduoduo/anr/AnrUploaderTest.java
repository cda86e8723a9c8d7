package com.valdanor.pinduoduo.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper;
import com.valdanor.pinduoduo.reporting.LocalCrashReports;
import com.valdanor.pinduoduo.reporting.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An ANR record that the native handler writes (time and pid in its name, the threads' stacks in
 * it) is parsed, reported with the main thread first, and its file removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AnrUploaderTest {

    private LocalServer server;

    @Before
    public void setUp() throws IOException {
        // Every request is answered with an empty JSON object; the tests check only what was sent.
        server = new LocalServer(request -> "{}");
        // Reports go to this machine's server, at the path the first test asserts.
        LocalCrashReports.start(RuntimeEnvironment.getApplication(), server.url("/cmt/j.webp"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File anrRecord(String threads) throws IOException {
        // anrDir is where the uploader looks for records, so the file is written there.
        File dir = new File(AnrUploader.anrDir);
        dir.mkdirs();
        // The name carries the current time and the pid 4242 between underscores, and ends in
        // .anr.xcrash as an ANR record's name does.
        File file = new File(dir, "tombstone_" + System.currentTimeMillis() + "_4242_.anr.xcrash");
        // The header lines are the same in every record; only the thread stacks after "other
        // threads:" vary between tests.
        String text = "Crash time: '2026-12-12T10:00:00.000+0000'\n"
                + "Start time: '2026-12-12T09:59:00.000+0000'\n"
                + "App version: '1.0.0'\n"
                + "reasonAndCpuUsage:\n"
                + "ANR in com.valdanor.tormero, Input dispatching timed out\n"
                + "other threads:\n"
                + threads;
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void anAnrIsReportedAndItsFileRemoved() throws Exception {
        // The main thread is listed after a worker. The report still puts it first, and the
        // latest-ANR info must hold its frames.
        File record = anrRecord("\"worker\" prio=5 tid=12 Waiting\n"
                + "  at java.lang.Object.wait(Native Method)\n"
                + "\n"
                + "\"main\" prio=5 tid=1 Sleeping\n"
                + "  at java.lang.Thread.sleep(Native Method)\n"
                + "  at com.valdanor.tormero.ui.MainActivity.onResume(MainActivity.java:42)\n"
                + "\n");

        CrashPluginHelper.getInstance().handleCrashFile(record.getPath(), null);

        assertEquals(1, server.requests.size());
        assertEquals("/cmt/j.webp", server.requests.get(0).path);
        assertFalse(record.exists());
        // The latest ANR's details are also written to latestAnrInfoPath.
        String latest = new String(Files.readAllBytes(new File(AnrUploader.latestAnrInfoPath).toPath()), StandardCharsets.UTF_8);
        assertTrue(latest, latest.contains("MainActivity.onResume"));
    }

    @Test
    public void aRecordWithoutThreadsIsDroppedUnreported() throws Exception {
        // No thread stacks at all: nothing is sent, yet the file is removed all the same.
        File record = anrRecord("");

        CrashPluginHelper.getInstance().handleCrashFile(record.getPath(), null);

        assertTrue(server.requests.isEmpty());
        assertFalse(record.exists());
    }
}
