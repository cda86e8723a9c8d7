package com.valdanor.pinduoduo.upload.multipart;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.upload.UploadClientFactory;
import com.valdanor.pinduoduo.upload.call.ProgressListener;
import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends one UploadRequest as a multipart/form-data POST: the form parameters, then the file part
 * (a slice of a file, a byte array or a whole file), with progress reported while the body is
 * written and an optional speed limit.
 */
public class MultipartUploadCaller implements UploadCall<UploadResponse> {
    private static final String TAG = "Galerie.Upload.MultipartUploadCaller";

    /**
     * The boundary the upload headers announce, so body and header always agree.
     */
    public static final String BOUNDARY = "---011000010111000001101001";

    public final OkHttpClient client;
    public final UploadRequest request;
    @Nullable
    public final Map<String, String> params;

    /**
     * Guarded by this; set once the HTTP call exists so that cancel can reach it.
     */
    @Nullable
    public Call call;
    /**
     * Guarded by this, like call; cancel may set it before or during upload.
     */
    public boolean canceled;

    public MultipartUploadCaller(@NonNull OkHttpClient client, @NonNull UploadRequest request, @Nullable Map<String, String> params) {
        this.client = client;
        this.request = request;
        this.params = params;
    }

    @NonNull
    @Override
    public UploadResponse upload(@Nullable ProgressListener listener) {
        long start = System.currentTimeMillis();
        UploadResponse.UploadResponseBuilder builder = new UploadResponse.UploadResponseBuilder();
        builder.url = request.url;
        builder.filePath = request.filePath;
        // Wraps the listener so the last reported progress can fill uploadedSize.
        ForwardingProgressListener progress = new ForwardingProgressListener(listener);
        try {
            Request httpRequest = buildRequest(progress);
            OkHttpClient callClient = client;
            // Only pre-resolved IPs lead to a derived client. It shares the original's settings
            // and differs only in DNS.
            if (request.preResolveIps != null && !request.preResolveIps.isEmpty()) {
                callClient = client.newBuilder().dns(new PreResolvedDns(request.preResolveIps, client.dns())).build();
            }
            Call httpCall;
            synchronized (this) {
                // A cancel that came before the call existed ends the upload here, reported as an
                // IOException.
                if (canceled) {
                    throw new IOException("Canceled");
                }
                httpCall = callClient.newCall(httpRequest);
                // Stored under the same lock as canceled. Cancel therefore either finds this call
                // or has already set the flag that stops it.
                call = httpCall;
            }
            // try-with-resources closes the response, freeing the connection even when reading the
            // body fails.
            try (Response response = httpCall.execute()) {
                builder.status = response.code();
                for (String name : response.headers().names()) {
                    builder.headers.put(name, response.header(name));
                }
                ResponseBody body = response.body();
                builder.bodyString = body != null ? body.string() : null;
                if (!response.isSuccessful()) {
                    // A non-2xx status keeps the headers and body and also sets errorCode to the
                    // status.
                    builder.errorCode = response.code();
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "upload %s failed: %s", request.url, e.toString());
            builder.reason = e;
            // -1 marks a failure with no HTTP status, a cancel included.
            builder.errorCode = -1;
        } catch (RuntimeException e) {
            // A malformed URL or header is reported like a failed call.
            Logger.e(TAG, "upload %s rejected: %s", request.url, e.toString());
            builder.reason = e;
            builder.errorCode = -1;
        }
        builder.totalCost = System.currentTimeMillis() - start;
        // The wrapper's last progress, also reported when the upload failed.
        builder.uploadedSize = progress.lastProgress;
        return builder.build();
    }

    @Override
    public void cancel() {
        Call current;
        synchronized (this) {
            // Set under the lock first, so an upload about to create its call stops instead.
            canceled = true;
            current = call;
        }
        if (current != null) {
            // Cancelled outside the lock, so the lock is not held during okhttp's cancel.
            current.cancel();
        }
    }

    @NonNull
    public Request buildRequest(@NonNull ProgressListener progress) {
        MultipartBody.Builder multipart = new MultipartBody.Builder(BOUNDARY).setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : request.formParams.entrySet()) {
            // Null keys or values are skipped, not sent as parts.
            if (param.getKey() != null && param.getValue() != null) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        String formName = TextUtils.isEmpty(request.formName) ? "file" : request.formName;
        String fileName = request.fileName;
        if (TextUtils.isEmpty(fileName)) {
            // Falls back to the file path, then to the form name.
            fileName = TextUtils.isEmpty(request.filePath) ? formName : request.filePath;
        }
        // Only the last path segment is sent; for example, "/sdcard/a/b.jpg" goes out as "b.jpg".
        multipart.addFormDataPart(formName, new File(fileName).getName(), fileBody());

        Request.Builder builder = new Request.Builder().url(request.url);
        for (Map.Entry<String, String> header : request.extraHeaders.entrySet()) {
            // The multipart body supplies its own content type.
            if (header.getKey() == null || header.getValue() == null || "Content-Type".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            builder.header(header.getKey(), header.getValue());
        }
        // The wrapper reports progress for the whole multipart body, form fields included.
        builder.post(new ProgressRequestBody(multipart.build(), progress));
        return builder.build();
    }

    /**
     * The file part: a slice read from the file at its offset, the given bytes, or the whole file.
     * Bytes and whole files are throttled when a speed limit is set and enabled.
     */
    @NonNull
    public RequestBody fileBody() {
        // A missing or unparsable mime type falls back to application/octet-stream.
        MediaType mediaType = TextUtils.isEmpty(request.mimeType) ? null : MediaType.parse(request.mimeType);
        if (mediaType == null) {
            mediaType = MediaType.parse("application/octet-stream");
        }
        // A part slice takes precedence over bytes and file, and is never throttled.
        if (request.partConfig != null) {
            return new FilePartBody(mediaType, request.partConfig);
        }
        long speedLimit = speedLimitKB();
        if (request.bytes != null) {
            // With a limit of 0 or less, the bytes are sent unthrottled.
            return speedLimit > 0 ? new SpeedLimitRequestBody(mediaType, request.bytes, speedLimit) : RequestBody.create(mediaType, request.bytes);
        }
        // Reached when neither partConfig nor bytes is set, so filePath must name the file.
        File file = new File(request.filePath);
        return speedLimit > 0 ? new SpeedLimitRequestBody(mediaType, file, speedLimit) : RequestBody.create(mediaType, file);
    }

    /**
     * The "speedLimit" parameter in KB/s, or 0 when unset, malformed or switched off.
     */
    public long speedLimitKB() {
        // The global switch overrides any per-request limit.
        if (params == null || !UploadClientFactory.speedLimitEnabled) {
            return 0;
        }
        try {
            String limit = params.get("speedLimit");
            // For example, "100" gives 100 KB/s and "abc" gives 0; a negative value also means no
            // limit, since callers test > 0.
            return TextUtils.isEmpty(limit) ? 0 : Long.parseLong(limit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Resolves the listed hosts to the given IPs and every other host through the fallback.
     */
    public static class PreResolvedDns implements Dns {
        public final Map<String, List<String>> ips;
        public final Dns fallback;

        public PreResolvedDns(@NonNull Map<String, List<String>> ips, @NonNull Dns fallback) {
            this.ips = ips;
            this.fallback = fallback;
        }

        @NonNull
        @Override
        public List<InetAddress> lookup(@NonNull String hostname) throws UnknownHostException {
            List<String> listed = ips.get(hostname);
            // A host with no list, or an empty one, goes to the fallback DNS.
            if (listed == null || listed.isEmpty()) {
                return fallback.lookup(hostname);
            }
            List<InetAddress> addresses = new ArrayList<>();
            for (String ip : listed) {
                // getByName does no network lookup for an IP literal; a string that is not one is
                // looked up as a host name.
                addresses.add(InetAddress.getByName(ip));
            }
            return addresses;
        }
    }
}
