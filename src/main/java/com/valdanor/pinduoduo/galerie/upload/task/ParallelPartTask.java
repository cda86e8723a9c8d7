/*
 * Worker that several threads run against one shared ParallelUploadManager to upload a file or
 * video in parts. In file and video mode each pass claims the next part index under manager.lock,
 * gets that part as bytes or as a file-position descriptor, uploads it with retries or skips it
 * when a saved break point already has it, then adds its length to the manager's shared byte
 * counter. In pipeline mode parts come from manager.getVideoInfo instead. A zero length ends the
 * thread, and an accompanying error can cancel the request through markFailed.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.galerie.upload.BreakPointHelper;
import com.valdanor.pinduoduo.galerie.upload.config.ParallelUploadManager;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.BaseUploadReq;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.request.part.UploadPart;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ParallelPartTask implements Runnable {
    private static final String TAG = "Galerie.Upload.ParallelPartTask";
    private static final String MANAGER_TAG = "galerie.upload.ParallelUploadManager";

    public final SyncUploadReq request;
    public final ParallelUploadManager manager;
    public final UploadFileConstant.UploadTaskType taskType;
    /**
     * Passed unchanged to manager.uploadPart and manager.getVideoInfo; this class never reads or
     * writes its entries itself.
     */
    public Map<Integer, Long> partLengths;

    public ParallelPartTask(@NonNull SyncUploadReq request, @NonNull ParallelUploadManager manager, @NonNull UploadFileConstant.UploadTaskType type) {
        partLengths = new HashMap<>();
        this.request = request;
        this.manager = manager;
        this.taskType = type;
    }

    @Override
    public void run() {
        Logger.i(TAG, "thread:%s start", Thread.currentThread().getName());
        // File and video uploads share this claim-upload-count loop; it repeats until the shared
        // counter reaches request.uploadSize.
        if (taskType == UploadFileConstant.UploadTaskType.FILE_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD) {
            long uploadedBytes;
            do {
                Map<Integer, Long> lengths = partLengths;
                // A zero length in result is the stop signal checked after the block: with a null
                // error it is a quiet end, with an error it is a failure.
                Integer noLength = 0;
                // Stays empty in descriptor mode, where the part is described by uploadPart rather
                // than held in memory.
                byte[] buffer = new byte[0];
                Pair<Integer, UploadErrorEntity> result;
                // Every break out of this block leaves result set, so the handling below always
                // sees a length and an error slot.
                readPart:
                {
                    UploadPart uploadPart;
                    int partIndex;
                    int partLength;
                    // the next part index and its data are taken under the manager's lock
                    synchronized (manager.lock) {
                        // Claiming the index and reading the stream inside one locked block keeps
                        // the two in step: the thread that gets index 3 reads the third partSize
                        // chunk of manager.fileStream.
                        partIndex = manager.currentPartIndex + 1;
                        manager.currentPartIndex = partIndex;
                        Logger.i(MANAGER_TAG, "readInputStream partIndex:%s", Integer.valueOf(partIndex));
                        SyncUploadReq currentRequest = manager.task;
                        // With partCount 3, the thread that claims index 4 finds nothing left and
                        // stops without an error.
                        if (partIndex > currentRequest.partCount) {
                            Logger.i(MANAGER_TAG, "parallel upload end");
                            result = new Pair<>(noLength, null);
                            break readPart;
                        }
                        // Returns no error, so this thread ends without calling markFailed itself.
                        if (manager.failed) {
                            Logger.i(MANAGER_TAG, "parallel upload failed");
                            result = new Pair<>(noLength, null);
                            break readPart;
                        }
                        UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
                        // Descriptor mode is used only when the config enables it and the request
                        // has no positive speed limit; otherwise bytes are read here.
                        if (config.customInputStreamModel && currentRequest.speedLimitKB <= 0L) {
                            // the part is read from the file later, only its position is described here
                            SyncUploadReq partRequest = manager.task;
                            if (partIndex != partRequest.partCount) {
                                partLength = manager.partSize;
                            } else {
                                // Only the last part can be shorter: uploadSize 10500000 with
                                // partSize 4000000 and partCount 3 gives part 3 a length of
                                // 10500000 - 2 * 4000000 = 2500000.
                                partLength = (int) (partRequest.uploadSize - (long) (partIndex - 1) * manager.partSize);
                            }
                            UploadPart.UploadPartBuilder builder = new UploadPart.UploadPartBuilder();
                            builder.path = partRequest.filePath;
                            builder.partIndex = partIndex;
                            builder.partCount = partLength;
                            builder.partSize = (int) config.customInputStreamReadSize;
                            // Part 3 with partSize 4000000 starts at byte (3 - 1) * 4000000 =
                            // 8000000.
                            builder.offset = (partIndex - 1L) * manager.partSize;
                            uploadPart = builder.build();
                        } else {
                            try {
                                int partSize = manager.partSize;
                                buffer = new byte[partSize];
                                partLength = BaseUploadTask.readPart(manager.fileStream, buffer);
                                // A short read, as at the end of the file, trims the buffer so no
                                // unused zero bytes are uploaded.
                                if (partLength > 0 && partLength != manager.partSize) {
                                    buffer = Arrays.copyOf(buffer, partLength);
                                }
                            } catch (IOException e) {
                                // A read failure gives zero length plus an error, which ends this
                                // thread and goes to markFailed below.
                                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                                builder.errorCode = 7;
                                builder.errorMsg = "Big File Part IOException";
                                builder.exception = e;
                                UploadErrorEntity error = builder.build();
                                result = new Pair<>(noLength, error);
                                break readPart;
                            }
                            uploadPart = null;
                        }
                    }
                    SyncUploadReq stateRequest = manager.task;
                    // The upload is skipped only when the request is resuming from a break point
                    // and that break point already lists this part index.
                    if (!stateRequest.isDirect || !stateRequest.partInfo.partSet.contains(partIndex)) {
                        SyncUploadReq firstRequest = manager.task;
                        SyncUploadReq retryRequest;
                        // Repeats uploadPart while its first value is false; each retry passes the
                        // current manager.task and the same buffer and length.
                        for (Pair<Boolean, UploadErrorEntity> partResult = manager.uploadPart(buffer, uploadPart, firstRequest.mediaType,
                                partIndex, firstRequest, firstRequest.partCount, manager.taskType, lengths, null, partLength);
                             !partResult.first;
                             partResult = manager.uploadPart(buffer, uploadPart, retryRequest.mediaType, partIndex, retryRequest,
                                     retryRequest.partCount, manager.taskType, lengths, null, partLength)) {
                            // The attempt count is read from the single shared request with no
                            // part index, so retries of all parts draw on one bigPartMaxRetryCount
                            // budget.
                            int partRetryCount = manager.task.getAttemptCount();
                            BaseUploadReq baseRequest = manager.task;
                            // Giving up stores the last upload error, so the thread ends through
                            // the failure path.
                            if (partRetryCount >= baseRequest.bigPartMaxRetryCount || baseRequest.canceled || manager.failed) {
                                result = new Pair<>(noLength, partResult.second);
                                break readPart;
                            }
                            int retryCount = manager.task.incrementAttempt();
                            manager.task.incrementPartRetry(partIndex);
                            Logger.i(MANAGER_TAG, "part index:%d retry count:%d",
                                    Integer.valueOf(partIndex), Integer.valueOf(retryCount));
                            UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
                            // In descriptor mode a new UploadPart is built for each retry with the
                            // same path, index, length and offset; byte mode reuses the buffer as
                            // is.
                            if (config.customInputStreamModel && manager.task.speedLimitKB <= 0L) {
                                UploadPart.UploadPartBuilder builder = new UploadPart.UploadPartBuilder();
                                builder.path = manager.task.filePath;
                                builder.partIndex = partIndex;
                                builder.partCount = partLength;
                                builder.partSize = (int) config.customInputStreamReadSize;
                                builder.offset = (partIndex - 1L) * manager.partSize;
                                uploadPart = builder.build();
                            }
                            retryRequest = manager.task;
                        }
                        SyncUploadReq doneRequest = manager.task;
                        // When break points are enabled the finished part is added to partSet and
                        // the part info is saved under cacheKey, so a later run can skip it.
                        if (doneRequest.isNoRetry) {
                            doneRequest.partInfo.isParallel = true;
                            doneRequest.partInfo.partSet.add(partIndex);
                            BreakPointHelper breakPointHelper = BreakPointHelper.BreakPointHolder.INSTANCE;
                            SyncUploadReq saveRequest = manager.task;
                            breakPointHelper.updateBreakPoint(saveRequest.cacheKey, saveRequest.partInfo);
                        }
                        result = new Pair<>(partLength, UploadErrorEntity.DEFAULT);
                    } else {
                        Logger.i(MANAGER_TAG, "parallel use break point, skip part:%d", Integer.valueOf(partIndex));
                        // A skipped part still adds its length to progress and to the counter,
                        // otherwise the total could never reach uploadSize.
                        manager.addProgress(partLength, manager.task, manager.taskType);
                        result = new Pair<>(partLength, UploadErrorEntity.DEFAULT);
                    }
                }
                if (result.first == 0) {
                    // The request is canceled and the latch released only when markFailed returns
                    // true for this error; a quiet stop only ends the thread.
                    if (result.second != null && manager.markFailed(true, result.second)) {
                        request.onCancel();
                        request.completionLatch.countDown();
                    }
                    Logger.i(TAG, "thread:%s end", Thread.currentThread().getName());
                    return;
                }
                // The thread whose addition brings the shared total to uploadSize or more leaves
                // the loop; the others end by claiming an index past partCount.
                uploadedBytes = manager.uploadedBytes.addAndGet(result.first);
                Logger.i(TAG, "current length:%d", uploadedBytes);
            } while (uploadedBytes < request.uploadSize);
            // Released once the file loop finishes, so the waiter on completionLatch can continue.
            request.completionLatch.countDown();
        } else if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            do {
                Pair<Integer, UploadErrorEntity> result = manager.getVideoInfo(partLengths);
                if (result.first == 0) {
                    if (result.second != null && manager.markFailed(true, result.second)) {
                        request.onCancel();
                        request.completionLatch.countDown();
                    }
                    Logger.i(TAG, "thread:%s end", Thread.currentThread().getName());
                    return;
                }
                long uploadedBytes = manager.uploadedBytes.addAndGet(result.first);
                int remainNum = request.partCounter.decrementAndGet();
                Logger.i(TAG, "video PipelineRemainPartNum: %d, current length:%d", remainNum, uploadedBytes);
                // The latch is released only when the request is signed and this thread brings the
                // remaining count to zero; otherwise the thread keeps pulling parts.
                if (request.isSigned && remainNum == 0) {
                    Logger.i(TAG, "video pipeline last part end");
                    request.completionLatch.countDown();
                    break;
                }
            } while (true);
        }
        Logger.i(TAG, "thread:%s end", Thread.currentThread().getName());

    }
}
