/*
 * Runs synchronous image and file uploads on the calling thread and returns the result or null.
 * Each entry point copies the credential's hosts into the request, sets flags from
 * UploadConfigManager, calls notifyStart and validates. It then optionally resolves an endpoint
 * and uploads, with both steps drawing on one retry counter kept on the request. After
 * notifyStart, every return goes through exactly one notifyFinish on the matching singleton task.
 * File uploads also choose sliced or whole upload by size and may resume from a saved break point
 * found by a cache key computed from the file.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.api.UploadCredential;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.ApplicationHostEntity;
import com.valdanor.pinduoduo.upload.entity.ImageUploadResponse;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.entity.UploadPartState;
import com.valdanor.pinduoduo.galerie.upload.BreakPointHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Singleton whose two entry points write many fields of the passed request. retryCount is only
 * incremented here and never reset, so reusing a request starts with its earlier count.
 */
public class SyncUploader {

    /**
     * Captured once from the config singleton, but its flags and maps are read fresh on every
     * call, so config changes apply to the next upload.
     */
    private final UploadConfigManager configManager;

    public static class Holder {
        public static final SyncUploader INSTANCE = new SyncUploader();
    }

    private SyncUploader() {
        configManager = UploadConfigManager.Holder.INSTANCE;
    }

    /**
     * Returns the image upload response, or null on any failure. Failure details reach callers
     * only through notifyFinish and the errors recorded on the request.
     */
    public ImageUploadResponse syncUploadImage(@NonNull SimpleUploadReq request) {
        UploadCredential uploadCredential = GalerieService.getInstance().getGalerieInnerImpl().getCredential();
        // A null credential skips notifyStart entirely and goes straight to the error-29 finish at
        // the bottom.
        if (uploadCredential != null) {
            ApplicationHostEntity.Builder builder = new ApplicationHostEntity.Builder();
            builder.uploadHost = uploadCredential.getUploadHost();
            builder.signatureHost = uploadCredential.getSignatureHost();
            ApplicationHostEntity hostEntity = builder.build();
            Logger.i("Galerie.Upload.UploadFileServiceImpl", "get applicationHostEntity:%s", hostEntity.toString());
            request.applicationHost = hostEntity;
            if (GalerieService.getInstance().getGalerieInnerImpl().isIpv6Enabled()) {
                Logger.i("Galerie.Upload.UploadFileServiceImpl", "forceIvp6Domain");
                request.forceIpv6Domain = true;
            }
            ImageSyncUploadTask imageUploadTask = ImageSyncUploadTask.InstanceHolder.INSTANCE;

            // isAsync is true when the prefix switch is on or when the caller's uploadHost is in
            // the forced list. With a null list or an empty uploadHost, only the switch counts.
            boolean isAbEnableUploadApiPrefix = configManager.isUploadApiPrefixEnabled();
            boolean isForceUploadPrefix = false;
            List<String> forceUploadPrefixList = configManager.forceUploadPrefixList;
            if (forceUploadPrefixList != null && !TextUtils.isEmpty(request.uploadHost)) {
                isForceUploadPrefix = forceUploadPrefixList.contains(request.uploadHost);
            }

            boolean isMogrOperation = configManager.useMogrOperation;
            request.isAsync = (isAbEnableUploadApiPrefix || isForceUploadPrefix);
            request.isMogrOperation = isMogrOperation;
            Logger.i("Galerie.Upload.UploadImageTask", "syncImageUpload start: %s, isAbEnableUploadApiPrefix:%b, isForceUploadPrefix:%b, isMogrOperation:%b"
                    , request.toString(), isAbEnableUploadApiPrefix, isForceUploadPrefix, isMogrOperation);
            // The timestamp is set before notifyStart so the start callback already sees it.
            request.lastUpdateTime = System.currentTimeMillis();
            imageUploadTask.notifyStart(request);

            // Validation runs after notifyStart, so a rejected request still yields a start/finish
            // pair.
            UploadErrorEntity validateErrorEntity = imageUploadTask.validateTask(request, true);
            if (validateErrorEntity == null) {
                String path = request.filePath;
                // File.length() returns 0 for a path that does not exist. This size is the total
                // that ImageProgressListener reports against.
                long size = new File(path).length();
                Logger.i("Galerie.Upload.UploadImageTask", "image file size:%d", size);

                request.uploadSize = size;
                // Chunked mode is chosen only when appId is "3", an access token is present and no
                // sign token is set. Every other combination takes the signed path.
                if (TextUtils.equals(request.appId, "3")
                        && !TextUtils.isEmpty(request.accessTokenValue)
                        && !request.hasSignToken()) {
                    request.isChunkedUpload = true;
                    Logger.i("Galerie.Upload.UploadImageTask", "upload no signature");
                } else {
                    request.isChunkedUpload = false;
                    Logger.i("Galerie.Upload.UploadImageTask", "upload need signature");
                }
                //endpoint容错相关
                boolean supportMultiSet = configManager.supportMultiPoint;
                boolean inWhiteList = false;
                Map<String, List<String>> tagMap = configManager.multiPointTagMap;
                if (tagMap != null) {
                    List<String> inner = tagMap.get("exclude_multi_point");
                    inWhiteList = inner != null && !inner.contains(request.bucketTag);
                }
                // Endpoint lookup happens only when the caller left uploadHost empty, so a
                // caller-supplied host is never replaced.
                if (supportMultiSet && inWhiteList && request.isSupportMultiSet && TextUtils.isEmpty(request.uploadHost)) {
                    Pair<String, UploadErrorEntity> endpointPair = imageUploadTask.getEndPoint(request);
                    // An empty host with a null error ends the loop and leaves uploadHost empty.
                    // An empty host with an error is recorded and retried until the retry limit or
                    // cancellation.
                    while (TextUtils.isEmpty(endpointPair.first)) {
                        if (endpointPair.second == null) {
                            break;
                        }
                        UploadReqUtils.recordError(request, endpointPair.second);
                        // The counter is shared with the upload loop below. With maxRetryCount 3,
                        // two failed endpoint lookups leave retryCount at 2, so the upload then
                        // gets only one retry.
                        if (request.retryCount < request.maxRetryCount && !request.canceled) {
                            request.incrementRetry();
                            Logger.i("Galerie.Upload.UploadImageTask", "endpoint Retry Time: %s", request.retryCount);
                            endpointPair = imageUploadTask.getEndPoint(request);
                        } else {
                            imageUploadTask.notifyFinish(endpointPair.second, request, null);
                            return null;
                        }
                    }
                    // Only a non-empty endpoint overwrites uploadHost, so the break-on-null-error
                    // case uploads with no host set here.
                    if (!TextUtils.isEmpty(endpointPair.first)) {
                        request.uploadHost = endpointPair.first;
                    }
                }
                // The loop runs only while there is no response and an error is present. A null
                // response with a null error falls through to the null-return branch below.
                Pair<ImageUploadResponse, UploadErrorEntity> uploadPair = imageUploadTask.upload(request);
                while (uploadPair.first == null && uploadPair.second != null) {
                    UploadReqUtils.recordError(request, uploadPair.second);
                    // hasBusiness stops retries on the first failure, as do cancellation and
                    // reaching maxRetryCount. The error is still recorded before that check.
                    if (request.retryCount < request.maxRetryCount && !request.canceled && !request.hasBusiness) {
                        request.incrementRetry();
                        Logger.i("Galerie.Upload.UploadImageTask", "image upload Retry Time: %s", request.retryCount);
                        uploadPair = imageUploadTask.upload(request);
                    } else {
                        imageUploadTask.notifyFinish(uploadPair.second, request, null);
                        return null;
                    }
                }

                if (uploadPair.first != null) {
                    // A response with no error entity is reported with defaultResult as its
                    // result.
                    imageUploadTask.notifyFinish(uploadPair.second == null ? imageUploadTask.defaultResult : uploadPair.second, request, uploadPair.first);
                    return uploadPair.first;
                } else {
                    // Reached only when the task returned neither a response nor an error, so
                    // defaultResult is reported alongside a null response.
                    imageUploadTask.notifyFinish(uploadPair.second == null ? imageUploadTask.defaultResult : uploadPair.second, request, null);
                    return null;
                }

            } else {
                // A validation error is recorded and reported without any network attempt.
                UploadReqUtils.recordError(request, validateErrorEntity);
                imageUploadTask.notifyFinish(validateErrorEntity, request, null);
                return null;
            }

        } else {
            // Error code 29 with "Host Strategy Empty" marks the missing-credential case. It is
            // recorded on the request even though no start was notified.
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 29;
            builder.errorMsg = "Host Strategy Empty";
            UploadErrorEntity errorEntity = builder.build();
            UploadReqUtils.recordError(request, errorEntity);
            ImageSyncUploadTask imageUploadTask = ImageSyncUploadTask.InstanceHolder.INSTANCE;
            imageUploadTask.notifyFinish(errorEntity, request, null);
        }

        return null;
    }

    /**
     * Returns the non-empty string from the file task's upload pair, or null on any failure. It
     * follows the same credential, validation, endpoint and retry flow as syncUploadImage, plus
     * sliced-mode and break-point handling.
     */
    public String syncUploadFile(@NonNull SyncUploadReq request) {
        UploadCredential uploadCredential = GalerieService.getInstance().getGalerieInnerImpl().getCredential();
        if (uploadCredential != null) {
            ApplicationHostEntity.Builder builder = new ApplicationHostEntity.Builder();
            builder.uploadHost = uploadCredential.getUploadHost();
            builder.signatureHost = uploadCredential.getSignatureHost();
            ApplicationHostEntity hostEntity = builder.build();
            Logger.i("Galerie.Upload.UploadFileServiceImpl", "get applicationHostEntity:%s", hostEntity.toString());
            request.applicationHost = hostEntity;
            if (GalerieService.getInstance().getGalerieInnerImpl().isIpv6Enabled()) {
                Logger.i("Galerie.Upload.UploadFileServiceImpl", "forceIvp6Domain");
                request.forceIpv6Domain = true;
            }
            FileSyncUploadTask fileUploadTask = FileSyncUploadTask.InstanceHolder.INSTANCE;

            boolean isAbEnableUploadApiPrefix = configManager.isUploadApiPrefixEnabled();
            boolean isForceUploadPrefix = false;
            List<String> forceUploadPrefixList = configManager.forceUploadPrefixList;
            if (forceUploadPrefixList != null && !TextUtils.isEmpty(request.uploadHost)) {
                isForceUploadPrefix = forceUploadPrefixList.contains(request.uploadHost);
            }
            request.isAsync = (isAbEnableUploadApiPrefix || isForceUploadPrefix);
            Logger.i("Galerie.Upload.UploadFileTask", "syncUpload start: %s" + ", isAbEnableUploadApiPrefix:%b" + ", isForceUploadPrefix:%b"
                    , request.toString(), isAbEnableUploadApiPrefix, isForceUploadPrefix);
            request.lastUpdateTime = System.currentTimeMillis();
            fileUploadTask.notifyStart(request);

            UploadErrorEntity validateErrorEntity = fileUploadTask.validateTask(request, true);
            if (validateErrorEntity == null) {
                // This uses the same chunked-mode rule as the image path. When the flag is true,
                // FileSyncUploadTask skips fetching a signature.
                if (TextUtils.equals(request.appId, "3")
                        && !TextUtils.isEmpty(request.accessTokenValue)
                        && !request.hasSignToken()) {
                    request.isChunkedUpload = true;
                    Logger.i("Galerie.Upload.UploadFileTask", "upload no signature");
                } else {
                    request.isChunkedUpload = false;
                    Logger.i("Galerie.Upload.UploadFileTask", "upload need signature");
                }
                String path = request.filePath;
                File file = new File(path);
                // The size read here feeds both the split decision and the break-point lookup,
                // which also takes the file's lastModified time.
                long size = file.length();
                Logger.i("Galerie.Upload.UploadFileTask", "file size:%d", size);

                request.uploadSize = size;

                //uploadType: 1 分片上传, 2 非分片上传, 其他值按文件大小决定
                int uploadType = request.uploadType;
                // An explicit 1 or 2 is kept. Any other value is decided by size with a strict
                // greater-than. For example, with splitThreshold 100, type 0 and size 150 becomes
                // 1, size 100 becomes 2, and type 2 with size 150 stays 2.
                if (uploadType == 1 || (uploadType != 2 && size > this.configManager.splitThreshold)) {
                    Logger.i("Galerie.Upload.UploadFileTask", "syncUpload splitUpload");
                    request.uploadType = 1;
                } else {
                    Logger.i("Galerie.Upload.UploadFileTask", "syncUpload not splitUpload");
                    request.uploadType = 2;
                }
                //直传相关
                boolean supportBreakPoint = configManager.supportBreakPoint;
                boolean inWhiteList = false;
                // Unlike the multi-point map, this list includes tags: bucketTag must be present
                // in enable_break_point to qualify.
                Map<String, List<String>> tagMap = configManager.breakPointTagMap;
                if (tagMap != null) {
                    List<String> inner = tagMap.get("enable_break_point");
                    inWhiteList = inner != null && inner.contains(request.bucketTag);
                }
                // isNoRetry is set from the switch and whitelist alone, so it is also true for
                // whole-file uploads. Only the in-use check below can clear it again.
                request.isNoRetry = (supportBreakPoint && inWhiteList);
                // The cache key is computed only for sliced uploads with break points enabled, so
                // whole-file uploads never hash the file.
                if (supportBreakPoint && inWhiteList && request.uploadType == 1) {
                    String cacheKey = CommandCommands.getFileMd5(file);
                    request.cacheKey = cacheKey;
                    Logger.i("Galerie.Upload.UploadFileTask", "upload file md5:%s", cacheKey);
                    Pair<String, UploadPartState> partStatePair = BreakPointHelper.BreakPointHolder.INSTANCE.searchBreakPoint(cacheKey, size, file.lastModified());
                    String searchBreakPointStatus = partStatePair.first;
                    Logger.i("Galerie.Upload.UploadFileTask", "searchBreakPointStatus:%s", searchBreakPointStatus);
                    request.breakPointStatus = searchBreakPointStatus;
                    UploadPartState uploadPartState = partStatePair.second;
                    // An empty key or an MD5_IN_USE status clears isNoRetry and skips resuming.
                    // The status was still stored on the request above.
                    if (TextUtils.isEmpty(cacheKey) || partStatePair.first.equals(UploadFileConstant.SearchBreakPointStatus.MD5_IN_USE.getStrValue())) {
                        request.isNoRetry = false;
                        Logger.i("Galerie.Upload.UploadFileTask", "md5 in use, disable breakPoint function");
                    } else if (uploadPartState != null && !TextUtils.isEmpty(uploadPartState.signId)) {
                        Logger.i("Galerie.Upload.UploadFileTask", "match break point:%s", uploadPartState.toString());
                        // The saved part is reused only when the caller gave no host or the same
                        // host that was saved. A different host is logged as a conflict and the
                        // upload starts fresh.
                        if (TextUtils.isEmpty(request.uploadHost) || TextUtils.equals(request.uploadHost, uploadPartState.uploadHost)) {
                            request.isDirect = true;
                            request.partInfo = uploadPartState;
                            // The saved sign is reused, and the direct path then uploads only the
                            // remaining body.
                            request.uploadSignKey = uploadPartState.signId;
                            // With multi-point enabled and supported, the saved host is adopted so
                            // the resumed body goes to the host that holds the earlier parts.
                            if (configManager.supportMultiPoint && request.isSupportMultiSet && !TextUtils.isEmpty(uploadPartState.uploadHost)) {
                                request.uploadHost = uploadPartState.uploadHost;
                            }
                        } else {
                            Logger.i("Galerie.Upload.UploadFileTask", "upload host conflict " + request.uploadHost + ", " + uploadPartState.uploadHost);
                        }
                    }
                }

                //endpoint容错相关
                boolean supportMultiSet = configManager.supportMultiPoint;
                boolean inWhiteList1 = false;
                Map<String, List<String>> tagMap1 = configManager.multiPointTagMap;
                if (tagMap1 != null) {
                    List<String> inner = tagMap1.get("exclude_multi_point");
                    inWhiteList1 = inner != null && !inner.contains(request.bucketTag);
                }
                // !isDirect keeps a resumed upload on its saved host by skipping a new endpoint
                // lookup.
                if (supportMultiSet && inWhiteList1 && request.isSupportMultiSet && !request.isDirect && TextUtils.isEmpty(request.uploadHost)) {
                    Pair<String, UploadErrorEntity> endpointPair = fileUploadTask.getEndPoint(request);
                    while (TextUtils.isEmpty(endpointPair.first)) {
                        if (endpointPair.second == null) {
                            break;
                        }
                        // Endpoint failures here consume the same retryCount budget as the upload
                        // retries that follow.
                        UploadReqUtils.recordError(request, endpointPair.second);
                        if (request.retryCount < request.maxRetryCount && !request.canceled) {
                            request.incrementRetry();
                            Logger.i("Galerie.Upload.UploadFileTask", "endpoint Retry Time: %s", request.retryCount);
                            endpointPair = fileUploadTask.getEndPoint(request);
                        } else {
                            fileUploadTask.notifyFinish(endpointPair.second, request, null);
                            return null;
                        }
                    }
                    if (!TextUtils.isEmpty(endpointPair.first)) {
                        request.uploadHost = endpointPair.first;
                    }
                }

                // Each attempt goes back through selectUploadPair. A direct request retries the
                // body upload, and a signed request refetches its signature.
                Pair<String, UploadErrorEntity> uploadPair = fileUploadTask.selectUploadPair(request);
                while (TextUtils.isEmpty(uploadPair.first)) {
                    // An empty result with no error ends retrying. It is then reported with
                    // defaultResult and null is returned.
                    if (uploadPair.second == null) {
                        break;
                    }
                    UploadReqUtils.recordError(request, uploadPair.second);
                    // Retries stop on cancellation, on hasBusiness or at maxRetryCount. Every
                    // failed attempt is recorded on the request first.
                    if (request.retryCount < request.maxRetryCount && !request.canceled && !request.hasBusiness) {
                        request.incrementRetry();
                        Logger.i("Galerie.Upload.UploadFileTask", "file upload Retry Time: %s", request.retryCount);
                        uploadPair = fileUploadTask.selectUploadPair(request);
                    } else {
                        fileUploadTask.notifyFinish(uploadPair.second, request, null);
                        return null;
                    }
                }

                if (!TextUtils.isEmpty(uploadPair.first)) {
                    // A successful result with no error entity is reported with defaultResult.
                    fileUploadTask.notifyFinish(uploadPair.second == null ? fileUploadTask.defaultResult : uploadPair.second, request, uploadPair.first);
                    return uploadPair.first;
                } else {
                    fileUploadTask.notifyFinish(uploadPair.second == null ? fileUploadTask.defaultResult : uploadPair.second, request, null);
                    return null;
                }

            } else {
                // A validation error is recorded and reported before any break-point, endpoint or
                // upload work.
                UploadReqUtils.recordError(request, validateErrorEntity);
                fileUploadTask.notifyFinish(validateErrorEntity, request, null);
                return null;
            }
        } else {
            // The missing-credential path builds the same error-29 entity as the image path and
            // notifies finish without a prior start.
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 29;
            builder.errorMsg = "Host Strategy Empty";
            UploadErrorEntity errorEntity = builder.build();
            UploadReqUtils.recordError(request, errorEntity);
            FileSyncUploadTask fileUploadTask = FileSyncUploadTask.InstanceHolder.INSTANCE;
            fileUploadTask.notifyFinish(errorEntity, request, null);
        }
        return null;
    }
}
