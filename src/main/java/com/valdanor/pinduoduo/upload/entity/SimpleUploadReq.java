/*
 * Request for a simple one-shot upload, made only through Builder. The builder supplies the path,
 * bucket tag, media type, both listeners, the signing flags and the caller hints, and the
 * constructor sets the other BaseUploadReq settings to fixed values. The names cross over:
 * Builder.setListener fills settings and setSignatureConfig fills listener, and the constructor
 * copies both under those same names.
 */
package com.valdanor.pinduoduo.upload.entity;

import android.text.TextUtils;

import com.valdanor.pinduoduo.galerie.upload.api.UploadConfigSource;
import com.valdanor.pinduoduo.galerie.upload.api.UploadStatusListener;

public class SimpleUploadReq extends BaseUploadReq {
    /**
     * Started through GalerieService.asyncUpload rather than waited for.
     */
    public boolean isAsync2;
    /**
     * The sensitive EXIF text found in the uploaded image.
     */
    public String uploadToken;
    /**
     * Kept on the request for the caller: the image may be compressed, and a failed upload may
     * fall back to another route. The upload itself does not read them.
     */
    public boolean compress;
    public boolean useFallback;
    public UploadStatusListener settings;
    public boolean isCompressed;
    public boolean isHighPriority;

    private SimpleUploadReq(Builder builder) {
        // Fixed defaults: no app id, an empty token key and value, up to 2 retries counted from 0,
        // no extra headers and a speed limit of 0.
        isCompressed = false;
        isHighPriority = false;
        this.networkEnvironment = 0;
        this.appId = null;
        this.uploadType = 0;
        this.isDebug = false;
        this.accessTokenValue = "";
        this.accessTokenKey = "";
        this.filePath = builder.filePath;
        this.bucketTag = builder.bucketTag;
        this.mediaType = builder.mediaType;
        if (!TextUtils.isEmpty(null)) {
            this.localFilePath = null;
            this.hasFilePath = true;
        } else {
            this.localFilePath = "";
        }
        this.uploadHost = null;
        this.retryCount = 0;
        this.maxRetryCount = 2;
        this.apiHost = null;
        this.settings = builder.settings;
        if (!TextUtils.isEmpty(null)) {
            this.hasBusiness = true;
        }
        // These three flags have no setters; they come from the builder's public fields and stay
        // false unless assigned directly.
        this.isSupportMultiSet = builder.isSupportMultiSet;
        this.isCdnSign = builder.isCdnSign;
        this.isSignPrivate = builder.isSignPrivate;
        this.speedLimitKB = 0l;
        this.headers = null;
        this.listener = builder.listener;
        this.isAsync2 = builder.isAsync2;
        this.compress = builder.compress;
        this.useFallback = builder.useFallback;
    }

    /**
     * Setters return the builder for chaining, and every public field can also be assigned
     * directly before build.
     */
    public static class Builder {
        public String filePath;
        public String bucketTag;
        public String mediaType;
        public UploadStatusListener settings;
        public boolean isSupportMultiSet = false;
        public boolean isCdnSign;
        public boolean isSignPrivate;
        public UploadConfigSource listener;
        public boolean isAsync2;
        public boolean compress;
        public boolean useFallback;

        /**
         * The bucket tag the image goes to.
         */
        public Builder setBizCode(String bizCode) {
            this.bucketTag = bizCode;
            return this;
        }

        public Builder setCompress(boolean compress) {
            this.compress = compress;
            return this;
        }

        public Builder setIsAsync2(boolean isAsync) {
            this.isAsync2 = isAsync;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setUseFallback(boolean useFallback) {
            this.useFallback = useFallback;
            return this;
        }

        public Builder setListener(UploadStatusListener listener) {
            this.settings = listener;
            return this;
        }

        /**
         * Where the upload signature is fetched.
         */
        public Builder setSignatureConfig(UploadConfigSource signatureConfig) {
            this.listener = signatureConfig;
            return this;
        }

        public Builder setMediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public SimpleUploadReq build() {
            // Each call makes a new request from the builder's current values, so one builder can
            // yield several requests.
            return new SimpleUploadReq(this);
        }
    }
}
