/*
 * Mutable state shared by every kind of upload request. It holds the settings a builder fills in,
 * the counters the upload updates as it runs (attempts, retries per part, bytes sent) and the
 * handle of the network call in flight, so that call can be cancelled. uploadMode picks which of
 * the three call slots onCancel and clearCaller act on. Cancelling and caller removal synchronize
 * on the request object, while the counters use atomic or concurrent types or none at all.
 */
package com.valdanor.pinduoduo.upload.entity;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.galerie.upload.api.UploadConfigSource;
import com.valdanor.pinduoduo.upload.call.UploadCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseUploadReq {
    public int networkEnvironment;
    public String appId;
    public boolean isDebug;
    public int uploadType;
    public String accessTokenValue;
    public String accessTokenKey;
    public String filePath;
    public String bucketTag;
    public String mediaType;
    public String apiHost;
    public String uploadHost;
    public int retryCount;
    public int maxRetryCount;
    public int bigPartMaxRetryCount;
    /**
     * Atomic, so attempts started from different threads each get a distinct number from
     * incrementAttempt.
     */
    public AtomicInteger attemptCount = new AtomicInteger(0);
    /**
     * Keyed by part number; it counts failed tries of each part separately from the whole-request
     * retryCount.
     */
    public ConcurrentHashMap<Integer, Integer> partRetryCounts = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, unlike partRetryCounts, so writers on several threads need their own
     * locking.
     */
    public Map<Integer, Long> partStartTimes = new HashMap<>();
    public long startTime;
    public long endTime;
    public long uploadedBytes = 0;
    public String localFilePath;
    public boolean hasFilePath;
    public boolean forceIpv6Domain;
    public boolean hasBusiness;
    public long uploadSize;
    public boolean isChunkedUpload;
    public boolean isFinished;
    public QuickCall quickCall;
    public UploadCall caller;
    public int uploadMode;
    public int uploadState;
    public long lastUpdateTime;
    public boolean isCdnSign;
    public boolean isSignPrivate;
    public Map<String, String> headers;
    public boolean isSupportMultiSet;
    public Long speedLimitKB;
    /**
     * Volatile, so a cancel or pause set on one thread is seen by other threads that read these
     * flags without a lock.
     */
    public volatile boolean canceled = false;
    public volatile boolean isPaused = false;

    public ApplicationHostEntity applicationHost;

    public UploadConfigSource listener;

    public boolean isAsync;

    /**
     * Copy-on-write, so onCancel iterates over a snapshot and an add or remove made at the same
     * time cannot disturb that loop.
     */
    public CopyOnWriteArrayList<UploadCall> callers = new CopyOnWriteArrayList<>();

    public long signExpireTime;

    public String bucketName;

    public String businessName;

    public String uploadSignKey;

    /**
     * Result of sniffing the file header for a media type, kept for the finish report: the type
     * found, "empty" when the sniff found nothing, null when no sniff ran.
     */
    public String mediaTypeCheck;

    /**
     * How many part buffers fit in the free heap when the body upload started (reported as
     * MaxParallelNum).
     */
    public int retryTimes;

    /**
     * Highest progress handed to the listener so far; progress never goes backwards.
     */
    public long uploadOffset;

    /**
     * Ask the server for a signed URL ("url_sign" 1 private, 2 CDN) instead of the older
     * sign_private / cdn_sign flags.
     */
    public boolean urlSign;

    /**
     * Server-side image operations (mogr) are wanted for the uploaded file.
     */
    public boolean isMogrOperation;

    public long addUploadedBytes(long bytes) {
        // Returns the new running total: 1000 bytes already sent plus 500 gives 1500. The add is a
        // plain field update, not an atomic one.
        return uploadedBytes += bytes;
    }

    public int incrementAttempt() {
        // Returns the attempt number including this one, so the first call gives 1.
        return attemptCount.addAndGet(1);
    }

    public void incrementRetry() {
        // Only counts; nothing here compares the count with maxRetryCount.
        retryCount++;
    }

    // uploadMode: 1 = quick call, 2 = single caller, 3 = caller list
    public synchronized void onCancel() {
        // Each slot is cancelled only when uploadMode selects it and is then nulled, so a second
        // onCancel finds nothing to cancel in modes 1 and 2.
        if (uploadMode == 1 && quickCall != null) {
            quickCall.call.cancel();
            quickCall = null;
            Logger.i("Galerie.Upload.BaseUploadReq", "cancel quick");
        }

        if (uploadMode == 2 && caller != null) {
            caller.cancel();
            caller = null;
            Logger.i("Galerie.Upload.BaseUploadReq", "cancel caller");
        }

        // Every call in the list is cancelled before the list is emptied; mode 3 never uses the
        // single caller or quickCall slots.
        if (uploadMode == 3 && callers != null) {
            Iterator<UploadCall> it = callers.iterator();
            while (it.hasNext()) {
                UploadCall call  = it.next();
                call.cancel();
            }

            Logger.i("Galerie.Upload.BaseUploadReq", "cancel callerList");
            callers.clear();
        }
    }

    public void clearCaller() {
        // Unlike onCancel, this only drops the reference without cancelling the call, and it
        // leaves the mode 3 list untouched.
        if (uploadMode == 2) {
            caller = null;
        }

        if (uploadMode == 1) {
            quickCall = null;
        }
    }

    public int getAttemptCount() {
        return attemptCount.get();
    }

    public boolean hasSignToken() {
        return !TextUtils.isEmpty(null);
    }

    public void incrementPartRetry(int currentPart) {
        int count = 0;
        // Trace: part 3, not yet present, starts from 0 and is stored as 1; the next call reads 1
        // and stores 2. The read and the put are separate steps, not one atomic update.
        if (partRetryCounts.containsKey(currentPart)) {
            count = partRetryCounts.get(currentPart);
        }
        partRetryCounts.put(currentPart, count + 1);
    }

    public synchronized void removeCaller(UploadCall caller) {
        // Uses the request's lock, the same one onCancel holds, so a caller cannot be removed
        // while onCancel is cancelling and clearing the list.
        callers.remove(caller);
        Logger.i("Galerie.Upload.BaseUploadReq", "remove caller");
    }

    @Override
    public String toString() {
        // Builds a one-line log string of the main settings; token key and value and the file path
        // are printed as they are.
        StringBuilder builder = new StringBuilder("UploadReq{networkEnvironment=");
        builder.append(networkEnvironment);
        builder.append(", appId='");
        builder.append(appId).append('\'').append(", isDebug=");
        builder.append(isDebug);
        builder.append('\'');
        builder.append(", uploadType=");
        builder.append(uploadType);
        builder.append('\'');
        builder.append(", uploadSize=");
        builder.append(uploadSize);
        builder.append('\'');
        builder.append(", accessTokenValue='");
        builder.append(accessTokenValue).append('\'').append(", accessTokenKey='");
        builder.append(accessTokenKey).append('\'').append(", filePath='");
        builder.append(filePath).append('\'').append(", bucketTag='");
        builder.append(bucketTag).append('\'').append(", mediaType='");
        builder.append(mediaType);
        builder.append('\'');
        builder.append(", apiHost='");
        builder.append((String)null);
        builder.append('\'');
        builder.append(", uploadHost='");
        builder.append(uploadHost).append('\'').append(", maxRetryCount=");
        builder.append(maxRetryCount);
        builder.append(", bigPartMaxRetryCount=");
        builder.append(bigPartMaxRetryCount);
        builder.append('\'');
        builder.append(", extraInfo=");
        builder.append((Object)null);
        builder.append('\'');
        builder.append(", isCdnSign=");
        builder.append(isCdnSign);
        builder.append('\'');
        builder.append(", isSignPrivate=");
        builder.append(isSignPrivate);
        builder.append('\'');
        builder.append(", isSupportMultiSet=");
        builder.append(isSupportMultiSet);
        builder.append('\'');
        builder.append(", isEnableAntiToken=");
        builder.append(false);
        builder.append('\'');
        builder.append(", speedLimitKB=");
        builder.append(speedLimitKB);
        builder.append('\'');
        builder.append(", enableVerify=");
        builder.append(false);
        builder.append('\'');
        builder.append(", business='");
        builder.append((String)null);
        builder.append('\'');
        builder.append(", headers=");
        builder.append(headers);
        builder.append('}');
        return builder.toString();
    }

}
