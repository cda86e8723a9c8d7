package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant$SearchBreakPointStatus;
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

/**
 * Runs a whole video upload: it checks the credential and config, decides whether to split,
 * restores break point state, picks an endpoint, and then uploads with retries. Every path that
 * returns after the credential check reports its outcome through onUploadFinish.
 */
public class VideoUploadTask implements Runnable {
    private static final String TAG = "Galerie.Upload.UploadFileServiceImpl";
    private static final String VIDEO_TASK_TAG = "Galerie.Upload.UploadVideoTask";

    public final SyncUploadReq request;

    /**
     * The service argument is not kept. The task uses VideoUploader.Holder.instance instead.
     */
    public VideoUploadTask(SyncUploader service, SyncUploadReq request) {
        this.request = request;
    }

    @Override
    public void run() {
        Logger.i(TAG, "video thread:%s start", Thread.currentThread().getName());
        if (request.isCancelled) {
            Logger.i(TAG, "already canceled, req:%s", request.toString());
            return;
        }
        request.isAsync = true;
        UploadCredential uploadCredential = GalerieService.getInstance().getGalerieInnerImpl().getUploadCredential();
        // Without a credential there is no host to upload to, so the task finishes at once with
        // error 29.
        if (uploadCredential == null) {
            UploadErrorEntity.Builder errorBuilder = new UploadErrorEntity.Builder();
            errorBuilder.errorCode = 29;
            errorBuilder.errorMsg = "Host Strategy Empty";
            UploadErrorEntity errorEntity = errorBuilder.build();
            CommandCommands.recordUploadError(request, errorEntity);
            VideoUploader.Holder.instance.onUploadFinish(errorEntity, request, null);
            return;
        }
        ApplicationHostEntity.Builder hostBuilder = new ApplicationHostEntity.Builder();
        hostBuilder.uploadHost = uploadCredential.getSecretKey();
        hostBuilder.signatureHost = uploadCredential.getSecurityToken();
        ApplicationHostEntity applicationHostEntity = hostBuilder.build();
        Logger.i(TAG, "get applicationHostEntity:%s", applicationHostEntity.toString());
        request.applicationHost = applicationHostEntity;
        if (GalerieService.getInstance().getGalerieInnerImpl().isForceIpv6Domain()) {
            Logger.i(TAG, "forceIvp6Domain");
            request.hasHeaders = true;
        }

        VideoUploader videoUploader = VideoUploader.Holder.instance;
        UploadConfigManager config = UploadConfigManager.Holder.instance;
        boolean isAbEnableUploadApiPrefix = config.isEnableUploadApiPrefix();
        List<String> forceUploadPrefixHosts = config.forceUploadPrefixHosts;
        boolean isForceUploadPrefix;
        if (forceUploadPrefixHosts != null && !TextUtils.isEmpty(request.uploadHost)
                && forceUploadPrefixHosts.contains(request.uploadHost)) {
            isForceUploadPrefix = true;
        } else {
            isForceUploadPrefix = false;
        }
        request.useUploadApiPrefix = isAbEnableUploadApiPrefix || isForceUploadPrefix;
        Logger.i(VIDEO_TASK_TAG,
                "syncVideoUpload start: %s, isAbEnableUploadApiPrefix:%b, isForceUploadPrefix:%b", request.toString(),
                isAbEnableUploadApiPrefix, isForceUploadPrefix);
        request.uploadStartTime = System.currentTimeMillis();
        videoUploader.prepare(request);
        UploadErrorEntity checkError = videoUploader.checkRequest(request, true);
        if (checkError == null) {
            request.hasSignature = false;
            Logger.i(VIDEO_TASK_TAG, "video upload need signature");
            String filePath = request.filePath;
            File file = new File(filePath);
            // File.length returns 0 for a missing file, so uploadSize can be 0 here.
            long length = file.length();
            Logger.i(VIDEO_TASK_TAG, "file size:%d", length);
            request.uploadSize = length;
            // part mode 1 uploads in parts, 2 uploads in one piece
            int partMode = request.partMode;
            // When no mode is forced, only files above splitUploadThreshold are split.
            if (partMode == 1 || (partMode != 2 && length > config.splitUploadThreshold)) {
                Logger.i(VIDEO_TASK_TAG, "syncUpload splitUpload");
                request.partMode = 1;
            } else {
                Logger.i(VIDEO_TASK_TAG, "syncUpload not splitUpload");
                request.partMode = 2;
            }
            Map<String, List<String>> breakPointConfig = config.breakPointConfig;
            List<String> breakPointBuckets;
            boolean bucketSupportsBreakPoint = breakPointConfig != null
                    && (breakPointBuckets = breakPointConfig.get("enable_break_point")) != null
                    && breakPointBuckets.contains(request.bucket);
            boolean enableBreakPoint = config.enableBreakPoint;
            // This flag is set even when the upload is not split, but the stored state is searched
            // only for part mode 1.
            request.breakPointEnabled = enableBreakPoint && bucketSupportsBreakPoint;
            if (enableBreakPoint && bucketSupportsBreakPoint && request.partMode == 1) {
                String md5 = CommandCommands.getFileMd5(file);
                request.fileMd5 = md5;
                Logger.i(VIDEO_TASK_TAG, "upload file md5:%s", md5);
                Pair<String, UploadPartState> searchResult = BreakPointHelper.Holder.instance.searchBreakPoint(md5, length, file.lastModified());
                String status = searchResult.first;
                Logger.i(VIDEO_TASK_TAG, "searchBreakPointStatus:%s", status);
                request.searchBreakPointStatus = status;
                UploadPartState partState = searchResult.second;
                // An MD5_IN_USE status, or an empty md5, turns break points off for this run.
                if (!TextUtils.isEmpty(md5) && !searchResult.first
                        .equals(UploadFileConstant$SearchBreakPointStatus.MD5_IN_USE.getStrValue())) {
                    if (partState != null && !TextUtils.isEmpty(partState.uploadSign)) {
                        Logger.i(VIDEO_TASK_TAG, "match break point:%s", partState.toString());
                        // A saved state recorded against a different host than the one already set
                        // is ignored, and the upload starts from scratch.
                        if (!TextUtils.isEmpty(request.uploadHost) && !TextUtils.equals(request.uploadHost, partState.uploadHost)) {
                            Logger.i(VIDEO_TASK_TAG, "upload host conflict " + request.uploadHost + ", " + partState.uploadHost);
                        } else {
                            request.useBreakPoint = true;
                            request.breakPointState = partState;
                            request.uploadSign = partState.uploadSign;
                            // With multi-point enabled, the resumed upload reuses the host the
                            // saved parts went to.
                            if (config.enableMultiPoint && request.supportMultiPoint && !TextUtils.isEmpty(partState.uploadHost)) {
                                request.uploadHost = partState.uploadHost;
                            }
                        }
                    }
                } else {
                    request.breakPointEnabled = false;
                    Logger.i(VIDEO_TASK_TAG, "md5 in use, disable breakPoint function");
                }
            }
            Map<String, List<String>> multiPointConfig = config.multiPointConfig;
            List<String> excludedBuckets;
            boolean bucketSupportsMultiPoint = multiPointConfig != null
                    && (excludedBuckets = multiPointConfig.get("exclude_multi_point")) != null
                    && !excludedBuckets.contains(request.bucket);
            // An endpoint is requested only when no host is set and no break point is being
            // resumed.
            if (config.enableMultiPoint && bucketSupportsMultiPoint && request.supportMultiPoint && !request.useBreakPoint
                    && TextUtils.isEmpty(request.uploadHost)) {
                Pair<String, UploadErrorEntity> endpointResult;
                for (endpointResult = videoUploader.requestEndpoint(request); TextUtils.isEmpty(endpointResult.first);
                     endpointResult = videoUploader.requestEndpoint(request)) {
                    UploadErrorEntity endpointError = endpointResult.second;
                    // An empty host with no error ends the retries, and the request keeps its
                    // current host.
                    if (endpointError == null) {
                        break;
                    }
                    CommandCommands.recordUploadError(request, endpointError);
                    // The endpoint retries and the upload retries below share retryCount, so
                    // failures here leave fewer attempts for the upload.
                    if (request.retryCount >= request.maxRetryCount || request.isCancelled) {
                        videoUploader.onUploadFinish(endpointResult.second, request, null);
                        Logger.i(TAG, "video thread:%s end", Thread.currentThread().getName());
                        return;
                    }
                    request.increaseRetryCount();
                    Logger.i(VIDEO_TASK_TAG, "endpoint Retry Time: %s", request.retryCount);
                }
                if (!TextUtils.isEmpty(endpointResult.first)) {
                    request.uploadHost = endpointResult.first;
                }
            }
            Pair<String, UploadErrorEntity> uploadResult = videoUploader.requestUpload(request);
            while (true) {
                // The loop goes round again only to retry an empty result that has an error. Every
                // other path calls onUploadFinish exactly once and breaks.
                if (TextUtils.isEmpty(uploadResult.first)) {
                    UploadErrorEntity uploadError = uploadResult.second;
                    if (uploadError != null) {
                        CommandCommands.recordUploadError(request, uploadError);
                        if (request.retryCount < request.maxRetryCount && !request.isCancelled && !request.retryDisabled) {
                            request.increaseRetryCount();
                            Logger.i(VIDEO_TASK_TAG, "video upload Retry Time: %s", request.retryCount);
                            uploadResult = videoUploader.requestUpload(request);
                            continue;
                        }
                        videoUploader.onUploadFinish(uploadResult.second, request, null);
                        break;
                    }
                }
                if (!TextUtils.isEmpty(uploadResult.first)) {
                    UploadErrorEntity resultError = uploadResult.second;
                    // A host-less response with a result is still passed on as a result, with
                    // defaultError standing in when no error was returned.
                    videoUploader.onUploadFinish(resultError == null ? videoUploader.defaultError : resultError, request, uploadResult.first);
                    break;
                }
                UploadErrorEntity resultError = uploadResult.second;
                videoUploader.onUploadFinish(resultError == null ? videoUploader.defaultError : resultError, request, null);
                break;
            }
        } else {
            CommandCommands.recordUploadError(request, checkError);
            videoUploader.onUploadFinish(checkError, request, null);
        }
        Logger.i(TAG, "video thread:%s end", Thread.currentThread().getName());
    }
}
