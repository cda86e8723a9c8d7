package com.valdanor.pinduoduo.galerie.upload.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.reporting.LocalServer;
import com.valdanor.pinduoduo.reporting.LocalUploadHosts;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.tormero.network.vo.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.resource.Resource;
import app.upload.file.FileUploadCallback;
import app.upload.file.FileUploadListener;
import app.upload.file.FileUploadResp;

/**
 * A file above the split threshold goes to the upload host in parts (signed, started, each part
 * sent with its number, completed), and the app's listener gets the file's address.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncUploaderTest {
    /**
     * Finds the multipart field part_num1. The number comes after its header lines and the blank
     * line.
     */
    private static final Pattern PART_NUMBER = Pattern.compile("name=\"part_num1\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(\\d+)");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;
    /**
     * Not final, because a test may replace the completion answer before uploading.
     */
    private String completeAnswer = "{\"download_url\":\"https://files.example/big.bin\"}";

    /** Part number to the bytes of the part that carried it. */
    private final TreeMap<Integer, Integer> partSizes = new TreeMap<>();

    @Before
    public void setUp() throws IOException {
        server = new LocalServer(request -> {
            if (request.path.endsWith("/signature")) {
                return "{\"signature\":\"signed\"}";
            }
            if (request.path.endsWith("/upload_init")) {
                return "{\"success\":true}";
            }
            if (request.path.endsWith("/upload_part")) {
                // ISO-8859-1 maps every byte to one char, so the binary body decodes without loss
                // and the regex can scan it.
                Matcher m = PART_NUMBER.matcher(new String(request.body, StandardCharsets.ISO_8859_1));
                // A part with no number field is recorded under -1.
                int part = m.find() ? Integer.parseInt(m.group(1)) : -1;
                synchronized (partSizes) {
                    partSizes.put(part, request.body.length);
                }
                // The answer lists only this part as uploaded.
                return "{\"uploaded_part_num_list\":[" + part + "]}";
            }
            if (request.path.endsWith("/upload_complete")) {
                return completeAnswer;
            }
            return "{}";
        });
        // The upload hosts point at the local server.
        GalerieService.getInstance().setGalerieInnerImpl(new LocalUploadHosts(server.url("")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Resource<FileUploadResp> upload(File file) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Resource<FileUploadResp>> result = new AtomicReference<>();
        SyncUploadReq.Builder builder = new SyncUploadReq.Builder();
        builder.bucketName = "test_bucket";
        builder.mediaType = "application/octet-stream";
        builder.filePath = file.getAbsolutePath();
        builder.callback = new FileUploadListener(new FileUploadCallback() {
            @Override
            public void deliverResult(Resource<FileUploadResp> resource) {
                result.set(resource);
                done.countDown();
            }
        });
        GalerieService.getInstance().asyncUpload(new SyncUploadReq(builder, null));
        // Waits at most 60 s for the listener, and a timeout fails the test.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return result.get();
    }

    private File bigFile() throws IOException {
        // 11 MiB = 11,534,336 bytes, above the split threshold, so the file goes in parts. Seed 7
        // makes the content the same on every run.
        byte[] data = new byte[11 * 1024 * 1024];
        new Random(7).nextBytes(data);
        File file = folder.newFile("big.bin");
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void aBigFileIsUploadedInPartsAndItsAddressComesBack() throws Exception {
        File file = bigFile();

        Resource<FileUploadResp> result = upload(file);

        assertEquals(Status.SUCCESS, result.getStatus());
        assertEquals("https://files.example/big.bin", result.getData().getUrl());
        // The 11 MiB file goes in three parts, numbered from 1.
        assertEquals(3, partSizes.size());
        assertEquals(Integer.valueOf(1), partSizes.firstKey());
        assertEquals(1, countRequests("/upload_init"));
        assertEquals(1, countRequests("/upload_complete"));
    }

    @Test
    public void anUnfinishedUploadReportsAnError() throws Exception {
        File file = bigFile();
        // Without download_url the complete step is unfinished, so the listener gets an error with
        // no data.
        completeAnswer = "{}";

        Resource<FileUploadResp> result = upload(file);

        assertEquals(Status.ERROR, result.getStatus());
        assertNull(result.getData());
    }

    private int countRequests(String pathEnd) {
        int count = 0;
        synchronized (server.requests) {
            for (LocalServer.Received r : server.requests) {
                if (r.path.endsWith(pathEnd)) {
                    count++;
                }
            }
        }
        return count;
    }
}
