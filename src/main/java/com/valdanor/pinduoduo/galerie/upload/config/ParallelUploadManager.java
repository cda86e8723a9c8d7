/*
 * Uploads one file as separate parts that several workers send at the same time, sharing a single
 * failure flag and a single progress total for the upload request. Each worker calls uploadPart
 * per part, which builds a multipart request, registers the call on the task, sends it and checks
 * that the server echoed the same part number. Progress from each part's listener is turned into
 * deltas and summed by addProgress, which reports the running total to the pipeline or sync upload
 * task. markFailed records only the first error, and a part checks that flag before sending, so
 * the other parts stop after a failure.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.entity.UploadResult;
import com.valdanor.pinduoduo.galerie.upload.task.FileSyncUploadTask;
import com.valdanor.pinduoduo.galerie.upload.task.VideoPipelineUploadTask;
import com.valdanor.pinduoduo.galerie.upload.IpControl;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.upload.UploadClientFactory;
import com.valdanor.pinduoduo.upload.call.ProgressListener;
import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.request.part.UploadPart;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Dns;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分片上传管理类
 */
public class ParallelUploadManager {
    private static final String TAG = "galerie.upload.ParallelUploadManager";

    public UploadFileConstant.UploadTaskType taskType;

    public SyncUploadReq task;

    public FileInputStream fileStream;
    /**
     * Always overwritten by the constructor; the default of 5 * 1024 * 1024 = 5,242,880 bytes is
     * never used by an instance.
     */
    public int partSize = 5 * 1024 * 1024;

    /**
     * failLock guards writes of failed and failure in markFailed, progressLock serializes updates
     * of totalProgress, and pipelineLock serializes getVideoInfo.
     */
    public final Object failLock = new Object();
    public final Object progressLock = new Object();
    public final Object pipelineLock = new Object();
    /**
     * Set to true at most once, by markFailed; uploadPart and getVideoInfo read it without taking
     * failLock.
     */
    public boolean failed = false;
    public UploadErrorEntity failure;

    public int pendingCount = 0;

    /**
     * Guards handing out parts to the workers: the next part index, and reads of fileStream.
     */
    public final Object lock = new Object();
    public int currentPartIndex = 0;

    // 所有分片上传的总进度
    public long totalProgress = 0;

    public AtomicLong uploadedBytes = new AtomicLong(0);

    public ParallelUploadManager(@NonNull SyncUploadReq task, UploadFileConstant.UploadTaskType taskType, int partSize) {
        this.task = task;
        this.taskType = taskType;
        this.partSize = partSize;
    }

    /**
     * Callers pass a delta, not a running value, so totalProgress becomes the sum of every part's
     * reported bytes. The cumulative total goes to the pipeline task for VIDEO_PIPELINE_UPLOAD;
     * otherwise it goes to the sync task, with syncTask.uploadSize as the whole size.
     */
    public void addProgress(long progress, SyncUploadReq syncTask, UploadFileConstant.UploadTaskType taskType) {
        synchronized (progressLock) {
            long currentProgress = totalProgress + progress;
            totalProgress = currentProgress;
            Logger.d(TAG, "parallel total progress:%d", currentProgress);
            if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                VideoPipelineUploadTask.InstanceHolder.INSTANCE.reportPipelineProgress(currentProgress, syncTask);
            } else {
                FileSyncUploadTask.InstanceHolder.INSTANCE.reportProgress(currentProgress, syncTask.uploadSize, syncTask, false);
            }
        }
    }

    /**
     * The Integer in the returned pair is always 0. The result is (0, null) when the task is
     * already signed or a failure is already marked. Otherwise the task is cancelled and error 20
     * is returned. Holding pipelineLock makes concurrent callers see each other's effects in
     * order.
     */
    @NonNull
    public Pair<Integer, UploadErrorEntity> getVideoInfo(Map<Integer, Long> partProgress) {
        synchronized (pipelineLock) {
            if (task.isSigned) {
                Logger.i(TAG, "video pipeline end");
                return new Pair<>(0, null);
            }

            if (failed) {
                Logger.i(TAG, "video pipeline failed");
                return new Pair<>(0, null);
            }

            // Counted before the task is cancelled, so every call that reaches this point adds one
            // failed part.
            task.failedParts++;
            Logger.i(TAG, "getVideoInfo start");

            Logger.i(TAG, "Video Pipeline No Producer");
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.setErrorCode(20);
            builder.setErrorMsg("Video Pipeline No Producer");
            UploadErrorEntity errEntity = builder.build();
            // The task is cancelled before the error returns, so the caller gets an error for a
            // task that has already stopped.
            task.onCancel();
            return new Pair<>(0, errEntity);
        }
    }

    /**
     * 如果错误，标记错误退出，为了统一退出标记。
     * 如果已经错误，则不会重复标记错误。
     */
    public boolean markFailed(boolean failed, UploadErrorEntity errEntity) {
        // 快速判断，减少等锁。
        if (!failed) return false;
        // 保证失败状态被唯一标记。
        if (!this.failed) {
            // Double-checked: the outer test avoids the lock once failed is set, and the inner
            // test lets only one thread win. The winner stores its error and returns true; any
            // later error is dropped, so failure keeps the first cause.
            synchronized (failLock) {
                if (!this.failed) {
                    this.failed = failed;
                    this.failure = errEntity;
                    return failed;
                }
            }
        }
        // Reached when another thread has already recorded a failure, so only one caller ever sees
        // true.
        return false;
    }

    /**
     * Returns (true, UploadErrorEntity.DEFAULT) on success and (false, error) otherwise. The order
     * matters: size check, host and header setup, form fields, cancel check, creating and
     * registering the call, failure check, sending, removing the call, and finally response
     * validation. partProgress is shared between parts and keeps the last value reported for each
     * part number.
     */
    @NonNull
    public Pair<Boolean, UploadErrorEntity> uploadPart(@NonNull byte[] partData,
                                                       @Nullable UploadPart partConfig,
                                                       @NonNull String contentType,
                                                       int partNumber, @NonNull SyncUploadReq task,
                                                       int totalPartNumb, UploadFileConstant.UploadTaskType taskType, Map<Integer, Long> partProgress, @Nullable UploadResult result, int partDataLength) {
        Logger.i(TAG, "partData length :%d", partDataLength);
        // The pipeline limit is 20 * 1024 * 1024 = 20,971,520 bytes per part. An oversize part
        // sets task.isMultiPart before error 27 is returned.
        if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD && partDataLength > 20 * 1024 * 1024) {
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.setErrorCode(27);
            builder.setErrorMsg("Big File Part Oversize");
            UploadErrorEntity errEntity = builder.build();
            task.isMultiPart = true;
            return new Pair<>(false, errEntity);

        }
        Map<String, String> uploadPartHeaders = new HashMap<>();
        String uploadPartUrl;
        HashMap<String, List<String>> hostMap = null;
        String anHost = UploadReqUtils.getBucketHost(task, task.uploadHost);
        String convertHost = UploadReqUtils.getReplaceHost(UploadConfigManager.Holder.INSTANCE.replaceIpMap, anHost);
        // Both branches build the same URL; they differ only in hostMap. When IpControl allows
        // replacement at task.retryCount and the configured map gives a different host, hostMap
        // holds {anHost: [convertHost]}, which becomes request.preResolveIps. Otherwise hostMap
        // stays null.
        if (IpControl.IpControlHolder.INSTANCE.isReplaceIpAvailable(task.retryCount) && !TextUtils.equals(anHost, convertHost)) {
            uploadPartUrl = UploadReqUtils.getPartUrl(task, taskType);
            if (!TextUtils.isEmpty(convertHost) && !TextUtils.isEmpty(anHost)) {
                List<String> ipList = new ArrayList<>();
                ipList.add(convertHost);
                hostMap = new HashMap<>(1);
                hostMap.put(anHost, ipList);
            }
        } else {
            uploadPartUrl = UploadReqUtils.getPartUrl(task, taskType);
        }

        uploadPartHeaders.put("Content-Type", "multipart/form-data; boundary=---011000010111000001101001");
        // The anti-token is computed from the final URL, so it must come after the SDK params are
        // appended and the IPv6 host is swapped; the header is added only when the token is
        // non-empty.
        String url = UploadReqUtils.appendSdkParams(uploadPartUrl, task);
        url = UploadReqUtils.replaceIpv6Host(url, task);
        String antiToken = UploadReqUtils.getAntiToken(task, url);
        if (!TextUtils.isEmpty(antiToken)) {
            uploadPartHeaders.put("anti-token", antiToken);
        }

        uploadPartHeaders.put("User-Agent", UploadReqUtils.getUaInfo());

        Map<String, String> bodyMap = new HashMap<>();
        // This condition selects one of two form layouts. Chunked, video and pipeline uploads send
        // sign and part_num. The others send upload_sign, total_part_num and part_num1. The same
        // condition chooses formName and the response check below, so all three must change
        // together.
        if (task.isChunkedUpload || taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            bodyMap.put("sign", task.uploadSignKey);
            bodyMap.put("part_num", partNumber + "");
            if (result != null) {
                if (null != result.resultBody) {
                    bodyMap.put("extra_params", result.resultBody.toString());
                }
                // With pipelineReSplit on, result.resultCode is sent as the original part index
                // and result.resultMessage as the original part number list.
                if (UploadConfigManager.Holder.INSTANCE.pipelineReSplit) {
                    bodyMap.put("original_video_part_index", result.resultCode + "");
                    bodyMap.put("original_video_part_num_list", result.resultMessage);
                }
            }
        } else {
            bodyMap.put("upload_sign", task.businessName);
            bodyMap.put("total_part_num", totalPartNumb + "");
            bodyMap.put("part_num1", partNumber + "");
        }

        Map<String, String> uploadPartHeadersClone = new HashMap<>();
        Map<String, String> bodyMapClone = new HashMap<>();
        String checksum = task.mediaType;
        uploadPartHeadersClone.clear();
        uploadPartHeadersClone.putAll(uploadPartHeaders);
        bodyMapClone.clear();
        bodyMapClone.putAll(bodyMap);
        UploadRequest request = new UploadRequest();
        request.url = url;
        request.filePath = "";
        request.bytes = partData;
        request.partConfig = partConfig;
        request.formName = !task.isChunkedUpload && taskType != UploadFileConstant.UploadTaskType.VIDEO_UPLOAD && taskType != UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD ? "part_file1" : "part_file";
        request.fileName = request.formName;
        request.mimeType = contentType;
        request.checksum = checksum;
        request.extraHeaders.putAll(uploadPartHeadersClone);
        request.formParams.putAll(bodyMapClone);
        request.preResolveIps = hostMap;
        request.retryable = false;
        Logger.i(TAG, "uploadPartUrl: %s, uploadPartHeaders: %s, bodyMap: %s", url, uploadPartHeaders.toString(), bodyMap.toString());

        Map<String, String> paramsMap = null;
        Map<String, String> sizeMap = new HashMap<>();
        // The speedLimit param is set only for a positive limit; otherwise paramsMap stays null
        // when the call is created.
        long speedLimitKBLocal = task.speedLimitKB;
        if (speedLimitKBLocal > 0) {
            sizeMap.put("speedLimit", String.valueOf(task.speedLimitKB));
            paramsMap = sizeMap;
        }
        // Checked before any call is created, so a cancelled task returns error 18 without opening
        // a connection.
        if (task.canceled) {
            Logger.e(TAG, "Task Is Canceled");
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.setErrorCode(18)
                    .setErrorMsg("Task Is Canceled");
            if (url != null) {
                builder.setLinkUrl(url);
            }
            builder.setPreResolveIps(hostMap);
            UploadErrorEntity errEntity = builder.build();
            return new Pair<>(false, errEntity);
        }
        UploadCall.Factory<UploadRequest, UploadResponse> factory = UploadClientFactory.getUploadFactory();
        Dns dns = GalerieService.getInstance().getDns();
        UploadCall<UploadResponse> multipartCall = factory.newCall(request, dns, paramsMap);
        // The call is added to task.callers under the task's monitor while it is in flight. Every
        // path after this point removes it again, either at the failure check or right after
        // upload.
        synchronized (task) {
            task.callers.add(multipartCall);
            task.uploadMode = 3;
        }
        Logger.i(TAG, "part:%s add caller task", partNumber);

        // Another part may have failed while this request was being built. In that case the call
        // is removed and error 26 is returned without sending.
        if (failed) {
            task.removeCaller(multipartCall);
            Logger.e(TAG, "Big File Part Fail");
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.setErrorCode(26)
                    .setErrorMsg("Big File Part Fail");
            if (url != null) {
                builder.setLinkUrl(url);
            }
            builder.setPreResolveIps(hostMap);
            UploadErrorEntity errEntity = builder.build();
            return new Pair<>(false, errEntity);
        }
        // Reports only when this part has gained more than 1% of task.uploadSize since its last
        // report, or when it reaches partDataLength. Example: with uploadSize 100,000,000 the
        // threshold is 1,000,000. If a part last reported 1,500,000 and is now at 2,600,000, the
        // diff of 1,100,000 is stored and added. The first report for a part adds its whole value,
        // so the deltas for one part sum to its last reported value.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long nowBytes, long totalBytes) {
                long nowProgress = UploadReqUtils.multiplyDivide(nowBytes, totalBytes, partDataLength);
                // 计算该分片的进度差值
                if (partProgress.containsKey(partNumber)) {
                    long diff = nowProgress - partProgress.get(partNumber);
                    // && binds tighter than ||, so a finished part reports any positive remainder
                    // even when it is below the 1% threshold.
                    if (diff > task.uploadSize / 100L || nowProgress == partDataLength && diff > 0) {
                        Logger.d(TAG, "set part:%d prepro:%d pretotal:%d ; nowpro:%d nowtotal:%d", partNumber, nowBytes, totalBytes, nowProgress, partDataLength);
                        partProgress.put(partNumber, nowProgress);
                        addProgress(diff, task, taskType);
                    }
                } else {
                    if (nowProgress > task.uploadSize / 100L || nowProgress == partDataLength) {
                        Logger.d(TAG, "set part:%d prepro:%d pretotal:%d ; nowpro:%d nowtotal:%d", partNumber, nowBytes, totalBytes, nowProgress, partDataLength);
                        partProgress.put(partNumber, nowProgress);
                        addProgress(nowProgress, task, taskType);
                    }
                }
            }
        };

        // Blocks until the part finishes; the caller is removed right after, whatever the outcome.
        UploadResponse response = multipartCall.upload(listener);
        task.removeCaller(multipartCall);
        String accessToken;
        // A 424 status stores a newer access token on the task when one is available, but this
        // part is still judged by its body below.
        if (response.status == 424) {
            accessToken = GalerieService.getInstance().getGalerieInnerImpl().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)
                    && !TextUtils.equals(task.accessTokenValue, accessToken)) {
                Logger.i(TAG, "response code 424, fresh new token");
                task.accessTokenValue = accessToken;
            }
        }

        String responseStr = response.toString();
        String bodyStr = response.bodyString != null ? response.bodyString : "";
        try {
            // An empty or null body is error 13, or error 7 when the call's failure was an
            // IOException; the HTTP status, the body and the exception are attached when present.
            if (TextUtils.isEmpty(bodyStr)) {
                int errorCode = 13;
                String errorMsg = "Big File Part Fail";
                if (response.reason instanceof IOException) {
                    errorCode = 7;
                    errorMsg = "Big File Part IOException";
                }
                Logger.i(TAG, "uploadPart fail, response.body string null, partIndex:" + partNumber + "&& response is:" + responseStr + "&& response body string is:" + bodyStr);
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.setErrorCode(errorCode)
                        .setErrorMsg(errorMsg)
                        .setResCode(response.status);
                if (response.bodyString != null) {
                    builder.setResMsg(response.bodyString);
                }
                if (null != response.reason) {
                    builder.setException(response.reason);
                }
                if (url != null) {
                    builder.setLinkUrl(url);
                }
                builder.setPreResolveIps(hostMap);
                UploadErrorEntity errEntity = builder.build();
                return new Pair<>(false, errEntity);
            }
            JSONObject json = new JSONObject(bodyStr);
            // For the part_num1 layout, the server's uploaded_part_num_list must be non-empty and
            // start with this part number; otherwise error 16 is returned.
            if (!task.isChunkedUpload && taskType != UploadFileConstant.UploadTaskType.VIDEO_UPLOAD && taskType != UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                String isSuccess = json.optString("uploaded_part_num_list");
                List<Integer> list = JsonUtils.fromJsonList(isSuccess, Integer.class);
                if (list.size() <= 0 || list.get(0) != partNumber) {
                    Logger.i(TAG, "uploadPart fail, list error, partIndex:" + partNumber + "&& response is:" + responseStr + "&& response body string is:" + bodyStr);
                    UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                    builder.setErrorCode(16)
                            .setErrorMsg("Big File Part Fail")
                            .setResCode(response.status);
                    if (response.bodyString != null) {
                        builder.setResMsg(response.bodyString);
                    }
                    if (null != response.reason) {
                        builder.setException(response.reason);
                    }
                    if (url != null) {
                        builder.setLinkUrl(url);
                    }
                    builder.setPreResolveIps(hostMap);
                    UploadErrorEntity errEntity = builder.build();
                    return new Pair<>(false, errEntity);
                }
            } else {
                // A missing uploaded_part_num reads as -1, so it fails the match and returns error
                // 16 like any other mismatch.
                int uploadedPartNum = json.optInt("uploaded_part_num", -1);
                if (uploadedPartNum != partNumber) {
                    Logger.i(TAG, "uploadPart fail, part index error, partIndex:" + partNumber + "&& response is:" + responseStr + "&& response body string is:" + bodyStr);
                    UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                    builder.setErrorCode(16)
                            .setErrorMsg("Big File Part Fail")
                            .setResCode(response.status);
                    if (response.bodyString != null) {
                        builder.setResMsg(response.bodyString);
                    }
                    if (null != response.reason) {
                        builder.setException(response.reason);
                    }
                    if (url != null) {
                        builder.setLinkUrl(url);
                    }
                    builder.setPreResolveIps(hostMap);
                    UploadErrorEntity errEntity = builder.build();
                    return new Pair<>(false, errEntity);
                }
            }
        } catch (JSONException e) {
            // A body that is not valid JSON becomes error 8, with the parse exception attached
            // instead of response.reason.
            Logger.e(TAG, "uploadPart.json error:" + e.getMessage() + "&& response is:" + responseStr + "&& response body string is:" + bodyStr);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.setErrorCode(8)
                    .setErrorMsg("Big File Part JSONException")
                    .setResCode(response.status);
            if (response.bodyString != null) {
                builder.setResMsg(response.bodyString);
            }
            builder.setException(e);
            if (url != null) {
                builder.setLinkUrl(url);
            }
            builder.setPreResolveIps(hostMap);
            UploadErrorEntity errEntity = builder.build();
            return new Pair<>(false, errEntity);
        }
        Logger.i(TAG, "uploadPart success, partIndex: %d", partNumber);
        // Reached only when the body named this part, in whichever form layout was used.
        return new Pair<>(true, UploadErrorEntity.DEFAULT);
    }
}
