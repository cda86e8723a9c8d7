package com.valdanor.pinduoduo.upload.entity;

import android.text.TextUtils;

import com.valdanor.pinduoduo.galerie.upload.api.UploadConfigSource;
import com.valdanor.pinduoduo.galerie.upload.api.UploadStatusListener;

/**
 * Single-request upload; localFilePath is always empty and hasFilePath stays false.
 */
public class SimpleUploadReq extends BaseUploadReq {
    public boolean isAsync2;
    public String uploadToken;
    public String fileKey;
    public UploadStatusListener settings;
    public boolean isCompressed;
    public boolean isHighPriority;

    private SimpleUploadReq(Builder builder) {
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
        // Always false, since the checked value is null.
        if (!TextUtils.isEmpty(null)) {
            this.localFilePath = null;
            this.hasFilePath = true;
        } else {
            this.localFilePath = "";
        }
        this.uploadHost = null;
        this.retryCount = 0;
        // bigPartMaxRetryCount is not set here and stays 0.
        this.maxRetryCount = 2;
        this.apiHost = null;
        this.settings = builder.settings;
        if (!TextUtils.isEmpty(null)) {
            this.hasBusiness = true;
        }
        this.isSupportMultiSet = builder.isSupportMultiSet;
        this.isCdnSign = builder.isCdnSign;
        this.isSignPrivate = builder.isSignPrivate;
        this.speedLimitKB = 0l;
        // No headers are carried on this request type.
        this.headers = null;
        this.listener = builder.listener;
    }

    public static class Builder {
        public String filePath;
        public String bucketTag;
        public String mediaType;
        public UploadStatusListener settings;
        public boolean isSupportMultiSet = false;
        public boolean isCdnSign;
        public boolean isSignPrivate;
        public UploadConfigSource listener;
    }
}
