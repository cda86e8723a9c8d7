/*
 * Runs one video upload from start to finish on a worker thread, driving the VideoSyncUploadTask
 * singleton. It takes the hosts from the current credential, chooses between split and one-piece
 * upload, looks up a saved break point so a split upload can resume, may fetch an endpoint host,
 * and then calls upload with retries. After the initial cancel check, every path ends with exactly
 * one notifyFinish call, carrying an error, the default result, or the returned result string.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.api.UploadCredential;
import com.valdanor.pinduoduo.galerie.upload.BreakPointHelper;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.ApplicationHostEntity;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.entity.UploadPartState;

import java.io.File;
import java.util.List;
import java.util.Map;

public class VideoUploadTask implements Runnable {
    private static final String TAG = "Galerie.Upload.UploadFileServiceImpl";
    private static final String VIDEO_TASK_TAG = "Galerie.Upload.UploadVideoTask";

    public final SyncUploadReq request;

    /**
     * The service argument is not kept. The task uses VideoSyncUploadTask.InstanceHolder.INSTANCE instead.
     */
    public VideoUploadTask(SyncUploader service, SyncUploadReq request) {
        this.request = request;
    }

    @Override
    public void run() {
        Logger.i(TAG, "video thread:%s start", Thread.currentThread().getName());
        if (request.canceled) {
            Logger.i(TAG, "already canceled, req:%s", request.toString());
            return;
        }
        // Set before the credential lookup; the value chosen from the prefix settings replaces it
        // further down.
        request.isAsync = true;
        UploadCredential uploadCredential = GalerieService.getInstance().getGalerieInnerImpl().getCredential();
        // Without a credential no host is known, so the error is recorded and the upload finishes
        // at once.
        if (uploadCredential == null) {
            UploadErrorEntity.Builder errorBuilder = new UploadErrorEntity.Builder();
            errorBuilder.errorCode = 29;
            errorBuilder.errorMsg = "Host Strategy Empty";
            UploadErrorEntity errorEntity = errorBuilder.build();
            UploadReqUtils.recordError(request, errorEntity);
            VideoSyncUploadTask.InstanceHolder.INSTANCE.notifyFinish(errorEntity, request, null);
            return;
        }
        ApplicationHostEntity.Builder hostBuilder = new ApplicationHostEntity.Builder();
        hostBuilder.uploadHost = uploadCredential.getUploadHost();
        hostBuilder.signatureHost = uploadCredential.getSignatureHost();
        ApplicationHostEntity applicationHostEntity = hostBuilder.build();
        Logger.i(TAG, "get applicationHostEntity:%s", applicationHostEntity.toString());
        request.applicationHost = applicationHostEntity;
        if (GalerieService.getInstance().getGalerieInnerImpl().isIpv6Enabled()) {
            Logger.i(TAG, "forceIvp6Domain");
            request.forceIpv6Domain = true;
        }

        VideoSyncUploadTask videoUploader = VideoSyncUploadTask.InstanceHolder.INSTANCE;
        UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
        boolean isAbEnableUploadApiPrefix = config.isUploadApiPrefixEnabled();
        List<String> forceUploadPrefixHosts = config.forceUploadPrefixList;
        boolean isForceUploadPrefix;
        // The prefix is forced only when the request names an upload host and that host appears in
        // forceUploadPrefixList.
        if (forceUploadPrefixHosts != null && !TextUtils.isEmpty(request.uploadHost)
                && forceUploadPrefixHosts.contains(request.uploadHost)) {
            isForceUploadPrefix = true;
        } else {
            isForceUploadPrefix = false;
        }
        request.isAsync = isAbEnableUploadApiPrefix || isForceUploadPrefix;
        Logger.i(VIDEO_TASK_TAG,
                "syncVideoUpload start: %s, isAbEnableUploadApiPrefix:%b, isForceUploadPrefix:%b", request.toString(),
                isAbEnableUploadApiPrefix, isForceUploadPrefix);
        // The start time is stamped just before notifyStart, so it marks the start of the upload
        // itself.
        request.lastUpdateTime = System.currentTimeMillis();
        videoUploader.notifyStart(request);
        // A null result means the request passed validation; any error is recorded and reported
        // through notifyFinish in the else branch.
        UploadErrorEntity checkError = videoUploader.validateTask(request, true);
        if (checkError == null) {
            request.isChunkedUpload = false;
            Logger.i(VIDEO_TASK_TAG, "video upload need signature");
            String filePath = request.filePath;
            File file = new File(filePath);
            long length = file.length();
            Logger.i(VIDEO_TASK_TAG, "file size:%d", length);
            request.uploadSize = length;
            // part mode 1 uploads in parts, 2 uploads in one piece
            int partMode = request.uploadType;
            // Type 1 always splits and type 2 never does; any other value splits only above
            // splitThreshold, so type 0 with a 30 MB file and a 20 MB threshold becomes type 1.
            if (partMode == 1 || (partMode != 2 && length > config.splitThreshold)) {
                Logger.i(VIDEO_TASK_TAG, "syncUpload splitUpload");
                request.uploadType = 1;
            } else {
                Logger.i(VIDEO_TASK_TAG, "syncUpload not splitUpload");
                request.uploadType = 2;
            }
            Map<String, List<String>> breakPointConfig = config.breakPointTagMap;
            List<String> breakPointBuckets;
            // False when the map, its enable_break_point list, or this bucket's entry in that list
            // is missing.
            boolean bucketSupportsBreakPoint = breakPointConfig != null
                    && (breakPointBuckets = breakPointConfig.get("enable_break_point")) != null
                    && breakPointBuckets.contains(request.bucketTag);
            boolean enableBreakPoint = config.supportBreakPoint;
            // Set even for one-piece uploads, though only split uploads search for a saved break
            // point below.
            request.isNoRetry = enableBreakPoint && bucketSupportsBreakPoint;
            if (enableBreakPoint && bucketSupportsBreakPoint && request.uploadType == 1) {
                String md5 = CommandCommands.getFileMd5(file);
                request.cacheKey = md5;
                Logger.i(VIDEO_TASK_TAG, "upload file md5:%s", md5);
                Pair<String, UploadPartState> searchResult = BreakPointHelper.BreakPointHolder.INSTANCE.searchBreakPoint(md5, length, file.lastModified());
                String status = searchResult.first;
                Logger.i(VIDEO_TASK_TAG, "searchBreakPointStatus:%s", status);
                request.breakPointStatus = status;
                UploadPartState partState = searchResult.second;
                // Resuming needs a non-empty md5 that is not reported as in use; otherwise break
                // point saving is switched off for this run.
                if (!TextUtils.isEmpty(md5) && !searchResult.first
                        .equals(UploadFileConstant.SearchBreakPointStatus.MD5_IN_USE.getStrValue())) {
                    if (partState != null && !TextUtils.isEmpty(partState.signId)) {
                        Logger.i(VIDEO_TASK_TAG, "match break point:%s", partState.toString());
                        // A request that names a different host than the saved one does not
                        // resume, but break point saving stays on.
                        if (!TextUtils.isEmpty(request.uploadHost) && !TextUtils.equals(request.uploadHost, partState.uploadHost)) {
                            Logger.i(VIDEO_TASK_TAG, "upload host conflict " + request.uploadHost + ", " + partState.uploadHost);
                        } else {
                            // isDirect plus partInfo let the part workers skip parts already in
                            // partSet, reusing the saved signature id.
                            request.isDirect = true;
                            request.partInfo = partState;
                            request.uploadSignKey = partState.signId;
                            // The saved host is adopted only when multi-point upload is enabled
                            // and the request supports it.
                            if (config.supportMultiPoint && request.isSupportMultiSet && !TextUtils.isEmpty(partState.uploadHost)) {
                                request.uploadHost = partState.uploadHost;
                            }
                        }
                    }
                } else {
                    request.isNoRetry = false;
                    Logger.i(VIDEO_TASK_TAG, "md5 in use, disable breakPoint function");
                }
            }
            Map<String, List<String>> multiPointConfig = config.multiPointTagMap;
            List<String> excludedBuckets;
            // Unlike the break point list, this list excludes buckets, yet a missing map or list
            // still turns multi-point off.
            boolean bucketSupportsMultiPoint = multiPointConfig != null
                    && (excludedBuckets = multiPointConfig.get("exclude_multi_point")) != null
                    && !excludedBuckets.contains(request.bucketTag);
            // An endpoint is fetched only for a request that is not resuming and has no upload
            // host of its own.
            if (config.supportMultiPoint && bucketSupportsMultiPoint && request.isSupportMultiSet && !request.isDirect
                    && TextUtils.isEmpty(request.uploadHost)) {
                Pair<String, UploadErrorEntity> endpointResult;
                for (endpointResult = videoUploader.getEndPoint(request); TextUtils.isEmpty(endpointResult.first);
                     endpointResult = videoUploader.getEndPoint(request)) {
                    UploadErrorEntity endpointError = endpointResult.second;
                    // An empty host with no error ends the search, and the upload proceeds without
                    // setting a host.
                    if (endpointError == null) {
                        break;
                    }
                    UploadReqUtils.recordError(request, endpointError);
                    // Endpoint retries share retryCount with the upload retries below, so failures
                    // here leave fewer upload attempts.
                    if (request.retryCount >= request.maxRetryCount || request.canceled) {
                        videoUploader.notifyFinish(endpointResult.second, request, null);
                        Logger.i(TAG, "video thread:%s end", Thread.currentThread().getName());
                        return;
                    }
                    request.incrementRetry();
                    Logger.i(VIDEO_TASK_TAG, "endpoint Retry Time: %s", request.retryCount);
                }
                if (!TextUtils.isEmpty(endpointResult.first)) {
                    request.uploadHost = endpointResult.first;
                }
            }
            Pair<String, UploadErrorEntity> uploadResult = videoUploader.upload(request);
            while (true) {
                if (TextUtils.isEmpty(uploadResult.first)) {
                    UploadErrorEntity uploadError = uploadResult.second;
                    if (uploadError != null) {
                        UploadReqUtils.recordError(request, uploadError);
                        // A failed upload is retried only while retries remain, the request is not
                        // canceled, and hasBusiness is false.
                        if (request.retryCount < request.maxRetryCount && !request.canceled && !request.hasBusiness) {
                            request.incrementRetry();
                            Logger.i(VIDEO_TASK_TAG, "video upload Retry Time: %s", request.retryCount);
                            uploadResult = videoUploader.upload(request);
                            continue;
                        }
                        videoUploader.notifyFinish(uploadResult.second, request, null);
                        break;
                    }
                }
                // A returned result string counts as done even with an error attached; that error
                // is reported in place of defaultResult.
                if (!TextUtils.isEmpty(uploadResult.first)) {
                    UploadErrorEntity resultError = uploadResult.second;
                    videoUploader.notifyFinish(resultError == null ? videoUploader.defaultResult : resultError, request, uploadResult.first);
                    break;
                }
                // Reached when upload returns neither a result nor an error, which finishes with
                // defaultResult and no result string.
                UploadErrorEntity resultError = uploadResult.second;
                videoUploader.notifyFinish(resultError == null ? videoUploader.defaultResult : resultError, request, null);
                break;
            }
        } else {
            UploadReqUtils.recordError(request, checkError);
            videoUploader.notifyFinish(checkError, request, null);
        }
        Logger.i(TAG, "video thread:%s end", Thread.currentThread().getName());
    }
}
