/*
 * Request for a file or video upload that the caller waits on, carrying resumable, multipart and
 * pipeline state on top of the BaseUploadReq settings. The constructor copies the builder, takes
 * the media type from the file extension when none is given, and takes extra JSON from its second
 * argument when that is not null. Builder.attemptCount is shared by reference, and so is
 * Builder.extraJson when no extra params are passed, so requests built from one builder count
 * attempts together and may edit the same extra data.
 */
package com.valdanor.pinduoduo.upload.entity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.galerie.upload.api.UploadConfigSource;
import com.valdanor.pinduoduo.galerie.upload.api.UploadStateListener;
import com.valdanor.pinduoduo.galerie.upload.MediaTypeHelper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SyncUploadReq extends BaseUploadReq {
    public UploadStateListener uploadOptions;
    public boolean isResumable;
    /**
     * The video id the server returns for a video upload (handed to the caller as "vid").
     */
    public String signToken;
    public boolean isCompleted;
    /**
     * Every part of a pipeline upload has been signed.
     */
    public boolean isSigned;
    public boolean isMultiPart;
    public boolean isPartUploadEnabled;
    public boolean isSliced;
    /**
     * Name sent for the file; the last segment of filePath when empty.
     */
    public String fileName;
    /**
     * What the break point search found (UploadFileConstant.SearchBreakPointStatus), for the
     * finish report.
     */
    public String breakPointStatus;
    public String cacheKey;
    public int failedParts = 0;
    public int partCount;
    public AtomicInteger partCounter = new AtomicInteger(0);
    public JSONObject extraJson = new JSONObject();
    public boolean isDirect;
    /**
     * Each request gets its own part state; it is never taken from the builder.
     */
    public UploadPartState partInfo = new UploadPartState();
    public boolean isNoRetry;
    public CountDownLatch completionLatch;

    /**
     * @param extraParams extra parameters sent with a video upload; null keeps the builder's
     */
    public SyncUploadReq(Builder builder, @Nullable JSONObject extraParams) {
        this.networkEnvironment = 0;
        this.appId = builder.appId;
        this.uploadType = builder.uploadType;
        this.isDebug = false;
        this.accessTokenValue = "";
        this.accessTokenKey = "";
        this.filePath = builder.filePath;
        this.bucketTag = builder.bucketName;
        // A media type set on the builder wins; otherwise the file extension decides.
        if (!TextUtils.isEmpty(builder.mediaType)) {
            this.mediaType = builder.mediaType;
        } else {
            // Derive the mime type from the file extension
            String path = builder.filePath;
            String type;
            if (!TextUtils.isEmpty(path)) {
                // Trace: "clip.mp4" gives "mp4", which is looked up exactly as written in
                // MediaTypeHelper.mimeTypes. "clip." ends in the dot and "clip" has no dot, so
                // both fall back to application/octet-stream, as an empty path does. The dot is
                // searched for in the whole path, so a dot in a folder name with none in the file
                // name gives a key that contains a slash.
                int lastIndexOf = path.lastIndexOf(".");
                if (lastIndexOf != -1 && lastIndexOf < path.length() - 1) {
                    String extension = path.substring(lastIndexOf + 1);
                    Map<String, String> mimeTypes = MediaTypeHelper.mimeTypes;
                    if (mimeTypes.containsKey(extension)) {
                        type = mimeTypes.get(extension);
                        Logger.i("Galerie.Upload.MediaTypeHelper", "mediaTypeHelper:" + type);
                    } else {
                        // An extension missing from the map, including a case variant of one that
                        // is present, falls back to the generic binary type.
                        type = "application/octet-stream";
                    }
                } else {
                    type = "application/octet-stream";
                }
            } else {
                type = "application/octet-stream";
            }
            this.mediaType = type;
        }
        // hasFilePath is set only when a local path is given; otherwise localFilePath becomes an
        // empty string, never null.
        if (!TextUtils.isEmpty(builder.localFilePath)) {
            this.localFilePath = builder.localFilePath;
            this.hasFilePath = true;
        } else {
            this.localFilePath = "";
        }
        this.uploadHost = builder.localFilePath;
        this.retryCount = 0;
        // Retries of the whole request and retries of big parts are both capped at 2 here.
        this.maxRetryCount = 2;
        this.bigPartMaxRetryCount = 2;
        // This is the builder's counter object itself, not a copy, so attempts on this request
        // also change the builder's count.
        this.attemptCount = builder.attemptCount;
        this.uploadOptions = builder.callback;
        this.isResumable = builder.isResumable;
        this.apiHost = builder.apiHost;
        if (!TextUtils.isEmpty(null)) {
            this.hasBusiness = true;
        }
        this.isSupportMultiSet = builder.isSupportMultiSet;
        // A non-null extraParams replaces the builder's JSON entirely rather than being merged
        // with it.
        this.extraJson = extraParams != null ? extraParams : builder.extraJson;
        this.isCdnSign = builder.cdnSign;
        this.isSignPrivate = builder.signPrivate;
        this.speedLimitKB = 0l;
        this.headers = builder.headers;
        this.listener = builder.signatureRequest;
    }

    public static class Builder {
        /**
         * Becomes the request's appId unless it is reassigned before construction.
         */
        public String appId = "3";
        public int uploadType;
        public String filePath;
        public String localFilePath;
        /**
         * The bucket tag the file goes to.
         */
        public String bucketName;
        public String mediaType;
        /**
         * Shared with every request built from this builder.
         */
        public AtomicInteger attemptCount = new AtomicInteger(0);
        public UploadStateListener callback;
        public String apiHost;
        public boolean isSupportMultiSet = false;
        public boolean isResumable;
        /**
         * Handed to the request as it is when no extraParams is passed, so later edits made
         * through either reference show in both.
         */
        public JSONObject extraJson = new JSONObject();
        public boolean cdnSign;
        public boolean signPrivate;
        public Map<String, String> headers;
        /**
         * Where the upload signature is fetched (appId "10").
         */
        public UploadConfigSource signatureRequest;
    }
}
