/*
 * Runs one sliced video upload on whatever thread executes it. Because run returns nothing,
 * results reach callers only through the shared VideoPipelineUploadTask's notifyStart and
 * notifyFinish callbacks. It follows the same order as SyncUploader: credential hosts, prefix
 * flag, validation, optional endpoint lookup, then upload with retries. It differs by always
 * setting isSliced and isMogrOperation, always taking the signed path and skipping retries when
 * part upload is enabled.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.api.UploadCredential;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.ApplicationHostEntity;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;

import java.util.List;
import java.util.Map;

public class VideoFlowUploadTask implements Runnable {
    /**
     * The request is mutated throughout run and is the object passed to every callback.
     */
    public final SyncUploadReq request;

    public VideoFlowUploadTask(SyncUploader syncUploader, SyncUploadReq request) {
        this.request = request;
    }

    @Override
    public void run() {
        Logger.i("Galerie.Upload.UploadFileServiceImpl", "flow thread:%s start", Thread.currentThread().getName());
        // Cancellation is checked once here, before notifyStart. Later cancellation is seen only
        // by the retry checks in the loops.
        if (request.canceled) {
            Logger.i("Galerie.Upload.UploadFileServiceImpl", "already canceled, req:%s", request.toString());
            return;
        }
        UploadCredential uploadCredential = GalerieService.getInstance().getGalerieInnerImpl().getCredential();
        // Without a credential, the error-29 finish runs with no start notification and no end
        // log.
        if (uploadCredential != null) {
            ApplicationHostEntity.Builder builder = new ApplicationHostEntity.Builder();
            builder.uploadHost = uploadCredential.getUploadHost();
            builder.signatureHost = uploadCredential.getSignatureHost();
            ApplicationHostEntity hostEntity = builder.build();
            Logger.i("Galerie.Upload.UploadFileServiceImpl", "get applicationHostEntity:%s", hostEntity.toString());
            request.applicationHost = hostEntity;
            // When isIpv6Enabled() is true, forceIpv6Domain is set on the request before any
            // network call is made.
            if (GalerieService.getInstance().getGalerieInnerImpl().isIpv6Enabled()) {
                Logger.i("Galerie.Upload.UploadFileServiceImpl", "forceIvp6Domain");
                request.forceIpv6Domain = true;
            }
            VideoPipelineUploadTask uploadTask = VideoPipelineUploadTask.InstanceHolder.INSTANCE;
            //分段上传
            request.isSliced = true;
            request.isMogrOperation = true;

            // The config singleton is fetched per run, so each task reads the current flags and
            // maps.
            UploadConfigManager configManager = UploadConfigManager.Holder.INSTANCE;
            boolean isAbEnableUploadApiPrefix = configManager.isUploadApiPrefixEnabled();
            boolean isForceUploadPrefix = false;
            List<String> forceUploadPrefixList = configManager.forceUploadPrefixList;
            if (forceUploadPrefixList != null && !TextUtils.isEmpty(request.uploadHost)) {
                isForceUploadPrefix = forceUploadPrefixList.contains(request.uploadHost);
            }
            // isAsync follows the same rule as SyncUploader: the prefix switch, or uploadHost in
            // the forced list when both are present.
            request.isAsync = (isAbEnableUploadApiPrefix || isForceUploadPrefix);
            Logger.i("Galerie.Upload.UploadVideoPipelineTask", "syncVideoPipeLineUpload start: %s" + ", isAbEnableUploadApiPrefix:%b" + ", isForceUploadPrefix:%b"
                    , request.toString(), isAbEnableUploadApiPrefix, isForceUploadPrefix);
            request.lastUpdateTime = System.currentTimeMillis();
            uploadTask.notifyStart(request);

            // Validation is called with false here, unlike the true passed by both SyncUploader
            // methods.
            UploadErrorEntity validateErrorEntity = uploadTask.validateTask(request, false);
            if (validateErrorEntity == null) {
                // Chunked mode is always cleared, so video never takes the unsigned path even when
                // the image/file conditions would hold.
                request.isChunkedUpload = false;
                Logger.i("Galerie.Upload.UploadVideoPipelineTask", "video upload need signature");
                boolean supportMultiSet = configManager.supportMultiPoint;
                boolean inWhiteList = false;
                // As in SyncUploader, a null map or a missing exclude_multi_point list sets
                // inWhiteList false and skips endpoint lookup.
                Map<String, List<String>> tagMap = configManager.multiPointTagMap;
                if (tagMap != null) {
                    List<String> inner = tagMap.get("exclude_multi_point");
                    inWhiteList = inner != null && !inner.contains(request.bucketTag);
                }
                if (supportMultiSet && inWhiteList && request.isSupportMultiSet && TextUtils.isEmpty(request.uploadHost)) {
                    Pair<String, UploadErrorEntity> endpointPair = uploadTask.getEndPoint(request);
                    while (TextUtils.isEmpty(endpointPair.first)) {
                        if (endpointPair.second == null) {
                            break;
                        }
                        UploadReqUtils.recordError(request, endpointPair.second);
                        // Endpoint retries use the same retryCount that the upload loop checks
                        // later.
                        if (request.retryCount < request.maxRetryCount && !request.canceled) {
                            request.incrementRetry();
                            Logger.i("Galerie.Upload.UploadVideoPipelineTask", "endpoint Retry Time: %s", request.retryCount);
                            endpointPair = uploadTask.getEndPoint(request);
                        } else {
                            uploadTask.notifyFinish(endpointPair.second, request, null);
                            Logger.i("Galerie.Upload.UploadFileServiceImpl", "flow thread:%s end", Thread.currentThread().getName());
                            return;
                        }
                    }
                    // The assignment is unconditional. When the loop exits on a null error, the
                    // returned host is empty, and uploadHost was already empty to get here.
                    request.uploadHost = endpointPair.first;
                }

                Pair<String, UploadErrorEntity> uploadPair = uploadTask.upload(request);

                // The loop ends on one of three outcomes: a non-empty URL (success), an error
                // (retry or fail) or neither (reported with defaultResult).
                while (true) {
                    if (!TextUtils.isEmpty(uploadPair.first)) {
                        String videoUrl = uploadPair.first;
                        uploadTask.notifyFinish(uploadPair.second == null ? uploadTask.defaultResult : uploadPair.second, request, videoUrl);
                        break;
                    } else if (TextUtils.isEmpty(uploadPair.first) && uploadPair.second != null) {
                        UploadReqUtils.recordError(request, uploadPair.second);
                        // When isPartUploadEnabled is set, the first error finishes the upload
                        // regardless of retries left. Otherwise, cancellation, hasBusiness or
                        // reaching maxRetryCount ends it.
                        if (!request.isPartUploadEnabled && request.retryCount < request.maxRetryCount && !request.canceled && !request.hasBusiness) {
                            request.incrementRetry();
                            Logger.i("Galerie.Upload.UploadVideoPipelineTask", "pipeline upload Retry Time: %s", request.retryCount);
                            uploadPair = uploadTask.upload(request);
                        } else {
                            uploadTask.notifyFinish(uploadPair.second, request, null);
                            break;
                        }
                    } else {
                        // No URL and no error: the upload is reported as finished with
                        // defaultResult and a null URL.
                        uploadTask.notifyFinish(uploadPair.second == null ? uploadTask.defaultResult : uploadPair.second, request, null);
                        break;
                    }
                }

            } else {
                // A validation error is recorded and reported, then the end log below still runs.
                UploadReqUtils.recordError(request, validateErrorEntity);
                uploadTask.notifyFinish(validateErrorEntity, request, null);
            }
            // The end log runs on every path that had a credential, except the exhausted endpoint
            // retries, which log and return early.
            Logger.i("Galerie.Upload.UploadFileServiceImpl", "flow thread:%s end", Thread.currentThread().getName());
        } else {
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 29;
            builder.errorMsg = "Host Strategy Empty";
            UploadErrorEntity errorEntity = builder.build();
            UploadReqUtils.recordError(request, errorEntity);
            VideoPipelineUploadTask uploadTask = VideoPipelineUploadTask.InstanceHolder.INSTANCE;
            uploadTask.notifyFinish(errorEntity, request, null);
        }
    }
}
