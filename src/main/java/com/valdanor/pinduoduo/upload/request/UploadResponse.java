/*
 * Holds the outcome of one upload: target, error code and exception, cost, bytes sent, response
 * body, headers and status. Instances come only from UploadResponseBuilder.build(), since the
 * constructor is private, and every field is final.
 */
package com.valdanor.pinduoduo.upload.request;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class UploadResponse {

    public final String filePath;
    public final String url;
    public final int errorCode;
    public final Exception reason;
    public final long totalCost;
    public final long uploadedSize;
    public final String bodyString;
    public final Map<String, String> headers = new HashMap<>();
    public final int status;

    /**
     * Headers are copied with putAll, so entries added to the builder after build() do not appear
     * here.
     */
    private UploadResponse(UploadResponseBuilder builder) {
        filePath = builder.filePath;
        url = builder.url;
        errorCode = builder.errorCode;
        reason = builder.reason;
        totalCost = builder.totalCost;
        uploadedSize = builder.uploadedSize;
        headers.putAll(builder.headers);
        bodyString = builder.bodyString;
        status = builder.status;
    }

    public static final class UploadResponseBuilder {

        public String url;
        public String filePath;
        public Exception reason;
        /**
         * Numeric fields stay 0 unless the caller sets them.
         */
        public int status = 0;
        public int errorCode = 0;
        public long totalCost = 0;
        public long uploadedSize = 0;
        public final Map<String, String> headers = new HashMap<>();
        public String bodyString;

        @NonNull
        public UploadResponse build() {
            return new UploadResponse(this);
        }
    }

    @Override
    @NonNull
    public String toString() {
        // status is left out of this text.
        return "UploadResponse{" +
                "url='" + url + '\'' +
                ", filepath='" + filePath + '\'' +
                ", errorCode=" + errorCode +
                ", reason=" + reason +
                ", totalCost=" + totalCost +
                ", uploadedSize=" + uploadedSize +
                ", headers=" + headers +
                ", bodyString='" + bodyString + '\'' +
                '}';
    }
}
