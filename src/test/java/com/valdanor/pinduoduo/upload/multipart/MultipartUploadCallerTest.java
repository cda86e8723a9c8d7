package com.valdanor.pinduoduo.upload.multipart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdanor.pinduoduo.reporting.LocalServer;
import com.valdanor.pinduoduo.upload.UploadClientFactory;
import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.request.part.UploadPart;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Dns;

/**
 * A file goes to a local server part by part, each part read from the file at its offset, with
 * progress reported while it is written; the server's answer comes back in the response.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipartUploadCallerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LocalServer server;

    /**
     * For the query "part_num=2" the server answers {"uploaded_part_num":2}.
     */
    @Before
    public void startServer() throws IOException {
        // The server confirms the part number the query names, as the upload API does.
        server = new LocalServer(request -> "{\"uploaded_part_num\":" + request.query.substring(request.query.indexOf('=') + 1) + "}");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fileIsUploadedInPartsWithProgress() throws IOException {
        // 2.5 MiB, so the last part is shorter than the others: 1 MiB, 1 MiB and 512 KiB.
        byte[] content = new byte[2 * 1024 * 1024 + 512 * 1024];
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(content);
        File file = folder.newFile("video.mp4");
        Files.write(file.toPath(), content);
        int partSize = 1024 * 1024;
        // Ceiling division without floating point: (2621440 - 1) / 1048576 + 1 = 3.
        int partCount = (content.length - 1) / partSize + 1;

        UploadCall.Factory<UploadRequest, UploadResponse> factory = UploadClientFactory.getUploadFactory();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int part = 1; part <= partCount; part++) {
            // For part 3 this is 2621440 - 2 * 1048576 = 524288 bytes.
            int length = Math.min(partSize, content.length - (part - 1) * partSize);
            UploadPart.UploadPartBuilder slice = new UploadPart.UploadPartBuilder();
            slice.path = file.getAbsolutePath();
            slice.partIndex = part;
            // The builder's partCount takes this part's length in bytes and partSize takes 64 KiB.
            // The content check at the end shows exactly those bytes are sent.
            slice.partCount = length;
            slice.partSize = 64 * 1024;
            // The 1L keeps the multiplication in long arithmetic. For part 3 the offset is
            // 2097152.
            slice.offset = (part - 1L) * partSize;

            UploadRequest request = new UploadRequest();
            request.url = server.url("/upload_part?part_num=" + part);
            request.formName = "part_file";
            request.fileName = file.getName();
            request.mimeType = "video/mp4";
            request.partConfig = slice.build();
            request.formParams.put("sign", "sign-1");
            request.formParams.put("part_num", String.valueOf(part));
            request.extraHeaders.put("User-Agent", "galerie-test");
            // The header names the caller's own boundary; the first request's content type is
            // checked against it below.
            request.extraHeaders.put("Content-Type", "multipart/form-data; boundary=" + MultipartUploadCaller.BOUNDARY);

            // Each step records (bytes uploaded, total bytes).
            List<long[]> progress = new ArrayList<>();
            UploadResponse response = factory.newCall(request, Dns.SYSTEM, null)
                    .upload((uploaded, total) -> progress.add(new long[]{uploaded, total}));

            assertEquals(200, response.status);
            assertEquals("{\"uploaded_part_num\":" + part + "}", response.bodyString);
            assertNull(response.reason);
            // Progress only grows and ends at the whole request body.
            assertTrue(progress.size() > 1);
            long last = 0;
            for (long[] step : progress) {
                // No step may report fewer bytes than the step before.
                assertTrue(step[0] >= last);
                last = step[0];
            }
            long[] end = progress.get(progress.size() - 1);
            // The last step reports the whole body, and the response reports the same count.
            assertEquals(end[1], end[0]);
            assertEquals(end[0], response.uploadedSize);

            // The server keeps requests in arrival order, one per part, so part N is at index N -
            // 1.
            byte[] body = server.requests.get(part - 1).body;
            // ISO-8859-1 maps each byte to exactly one char, so string offsets are byte offsets.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            // A form field may or may not carry a Content-Length line ("sign-1" is 6 bytes); the
            // pattern accepts both.
            assertTrue(text.matches("(?s).*name=\"sign\"\r\n(Content-Length: 6\r\n)?\r\nsign-1\r\n.*"));
            assertTrue(text.contains("name=\"part_file\"; filename=\"video.mp4\""));
            // Joined in order, the file sections of all parts must rebuild the original content.
            received.write(filePart(body));
        }
        assertEquals(partCount, server.requests.size());
        assertArrayEquals(content, received.toByteArray());
        assertEquals("multipart/form-data; boundary=" + MultipartUploadCaller.BOUNDARY, server.requests.get(0).contentType);
        assertEquals("galerie-test", server.requests.get(0).userAgent);
    }

    @Test
    public void bytesAreSentToThePreResolvedAddressOfTheHost() {
        UploadRequest request = new UploadRequest();
        // A .invalid name never resolves through DNS, so the request reaches the server only
        // through preResolveIps.
        request.url = server.url("upload.example.invalid", "/upload_part?part_num=4");
        request.bytes = "four".getBytes(StandardCharsets.UTF_8);
        request.formName = "part_file";
        request.fileName = "part";
        HashMap<String, List<String>> ips = new HashMap<>();
        ips.put("upload.example.invalid", Arrays.asList("127.0.0.1"));
        // The host maps to loopback, where the local server listens.
        request.preResolveIps = ips;

        UploadResponse response = UploadClientFactory.getUploadFactory().newCall(request, Dns.SYSTEM, null).upload(null);

        assertEquals(200, response.status);
        assertEquals("four", new String(filePart(server.requests.get(0).body), StandardCharsets.UTF_8));
    }

    @Test
    public void aRefusedConnectionIsReportedInTheResponse() {
        UploadRequest request = new UploadRequest();
        request.url = server.url("/upload_part?part_num=1");
        // The server stops after its URL is taken, so the connection to that port is refused.
        server.stop();
        request.bytes = new byte[]{1, 2, 3};

        UploadResponse response = UploadClientFactory.getUploadFactory().newCall(request, Dns.SYSTEM, null).upload(null);

        assertTrue(response.reason instanceof IOException);
        // No HTTP answer arrived, so status stays 0 and errorCode is -1.
        assertEquals(0, response.status);
        assertEquals(-1, response.errorCode);
        assertNull(response.bodyString);
    }

    @Test
    public void aCallCancelledBeforeItStartsSendsNothing() {
        UploadRequest request = new UploadRequest();
        request.url = server.url("/upload_part?part_num=1");
        request.bytes = new byte[]{1};
        UploadCall<UploadResponse> call = UploadClientFactory.getUploadFactory().newCall(request, Dns.SYSTEM, null);

        // Cancelled before upload: the call fails with an IOException and the server records
        // nothing.
        call.cancel();
        UploadResponse response = call.upload(null);

        assertTrue(response.reason instanceof IOException);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void theSpeedLimitOnlyAppliesWhenSetAndSwitchedOn() {
        UploadRequest request = new UploadRequest();
        Map<String, String> params = new HashMap<>();
        params.put("speedLimit", "50");
        // The switch is static, so it is saved here and restored in finally for the other tests.
        boolean enabled = UploadClientFactory.speedLimitEnabled;
        try {
            UploadClientFactory.speedLimitEnabled = true;
            // "50" gives 50; missing params or a non-number give 0; with the switch off, even "50"
            // gives 0.
            assertEquals(50, new MultipartUploadCaller(UploadClientFactory.clientSupplier.get(), request, params).speedLimitKB());
            assertEquals(0, new MultipartUploadCaller(UploadClientFactory.clientSupplier.get(), request, null).speedLimitKB());
            params.put("speedLimit", "fast");
            assertEquals(0, new MultipartUploadCaller(UploadClientFactory.clientSupplier.get(), request, params).speedLimitKB());
            UploadClientFactory.speedLimitEnabled = false;
            params.put("speedLimit", "50");
            assertEquals(0, new MultipartUploadCaller(UploadClientFactory.clientSupplier.get(), request, params).speedLimitKB());
        } finally {
            UploadClientFactory.speedLimitEnabled = enabled;
        }
    }

    /**
     * The content of the last part of a multipart body: after its blank line, up to the closing
     * boundary.
     */
    private static byte[] filePart(byte[] body) {
        // One char per byte, so the indexes found below are valid positions in the byte array.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int filename = text.indexOf("filename=");
        // The search starts at "filename=" so the blank line found ends the file part's headers,
        // not an earlier field's. The 4 skips "\r\n\r\n".
        int start = text.indexOf("\r\n\r\n", filename) + 4;
        // The CRLF before the closing boundary belongs to the delimiter, not to the file's bytes.
        int end = text.lastIndexOf("\r\n--" + MultipartUploadCaller.BOUNDARY + "--");
        return Arrays.copyOfRange(body, start, end);
    }
}
