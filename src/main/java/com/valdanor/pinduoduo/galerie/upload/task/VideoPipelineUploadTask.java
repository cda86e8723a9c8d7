/*
 * Uploads a video through a signed pipeline whose part endpoints come from a
 * ParallelUploadManager. upload gets a signature and hands off to uploadInit. getPipelineEndpoint
 * first loops on getVideoInfo until the request is marked completed. It then uploads the rest
 * either with three parallel part tasks joined by a latch, or in a sequential loop, and finishes
 * with uploadComplete. The request object is the state shared by all steps: its isCompleted,
 * isSigned, partCounter and completionLatch fields steer the loops.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.galerie.upload.config.GalerieThreadManager;
import com.valdanor.pinduoduo.galerie.upload.config.ParallelUploadManager;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VideoPipelineUploadTask extends BaseUploadTask {

    private VideoPipelineUploadTask() {
        super();
        this.taskType = UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD;
    }

    @Override
    public Pair<String, UploadErrorEntity> getPipelineEndpoint(@NonNull SyncUploadReq params) {
        ParallelUploadManager manager = new ParallelUploadManager(params, taskType, partSize);
        // Set before any part work, so the manager and later steps treat this request as a part
        // upload.
        params.isPartUploadEnabled = true;
        // Each getVideoInfo call must return a positive count; zero or less stops the upload with
        // the manager's error. Each success decrements partCounter.
        while (!params.isCompleted) {
            Pair<Integer, UploadErrorEntity> result = manager.getVideoInfo(params.partStartTimes);
            if(result.first <= 0) {
                return new Pair<>(null, result.second);
            }
            params.partCounter.decrementAndGet();
        }
        // A request already signed after the first loop skips part uploading and goes straight to
        // completion.
        if(params.isSigned) {
            return uploadComplete(params);
        }

        boolean parallel = true;
        // With pipeline control on, parallel mode needs a permit from the thread manager; without
        // one it falls back to the sequential loop.
        if(UploadConfigManager.Holder.INSTANCE.pipelineControl) {
            parallel = GalerieThreadManager.Holder.INSTANCE.tryAcquire();
        }
        if(parallel) {
            Logger.i("Galerie.Upload.UploadVideoPipelineTask", "parallel, uploadBody.start");
            // A single-count latch is waited on here; the three submitted part tasks share the
            // request and manager, and counting the latch down releases this thread.
            params.completionLatch = new CountDownLatch(1);
            for (int i = 0; i <  3; i++) {
                ParallelPartTask task = new ParallelPartTask(params, manager, taskType);
                GalerieThreadManager.Holder.INSTANCE.executeParallelPartTask(task);
            }
            try {
                // The wait is capped at one hour; a timeout is thrown as an exception, so it
                // shares the interrupt path: the request is canceled and error 25 is returned.
                boolean countDownNotTimeOut = params.completionLatch.await(DateUtils.HOUR_IN_MILLIS, TimeUnit.MILLISECONDS);
                if(!countDownNotTimeOut) {
                    throw new Exception("latch wait too long");
                }
            } catch (Exception e) {
                params.onCancel();
                Logger.i("Galerie.Upload.UploadVideoPipelineTask", "latch exception");
                UploadErrorEntity uploadErrorEntity = new UploadErrorEntity.Builder()
                        .setErrorCode(25)
                        .setErrorMsg("Parallel Latch Exception")
                        .setException(e)
                        .build();
                return new Pair<>(null, uploadErrorEntity);
            } finally {
                // Runs on every exit from the wait, so the permit is given back on success,
                // timeout and interruption alike.
                GalerieThreadManager.Holder.INSTANCE.release();
            }

            Logger.i("Galerie.Upload.UploadVideoPipelineTask", "parallel uploadBody end, count down");
            // Part tasks report through the manager; only a failed flag with a stored failure
            // entity turns into an error, otherwise the upload is completed.
            if(manager.failed && manager.failure != null) {
                Logger.i("Galerie.Upload.UploadVideoPipelineTask", "parallel uploadBody failed, return error");
                return new Pair<>(null, manager.failure);
            } else {
                Logger.i("Galerie.Upload.UploadVideoPipelineTask", "parallel uploadBody success, just complete");
                return uploadComplete(params);
            }
        } else {
            Logger.i("Galerie.Upload.UploadVideoPipelineTask", "no parallel, uploadBody.start");
            while (!params.isSigned) {
                Pair<Integer, UploadErrorEntity> result = manager.getVideoInfo(params.partStartTimes);
                if(result.first <= 0) {
                    return new Pair<>(null, result.second);
                }
                params.partCounter.decrementAndGet();
            }
            return uploadComplete(params);
        }
    }

    @NonNull
    public final Pair<String, UploadErrorEntity> upload(@NonNull SyncUploadReq originUploadReq) {
        Pair<String, UploadErrorEntity> token;
        token = getSignature(originUploadReq);
        // An empty signature returns the signature step's error; otherwise it is stored in
        // businessName before uploadInit runs.
        if (!TextUtils.isEmpty(token.first)) {
            originUploadReq.businessName = token.first;
            return uploadInit(originUploadReq);
        } else {
            return new Pair<>(null, token.second);
        }
    }

    public static class InstanceHolder {

        public static final VideoPipelineUploadTask INSTANCE = new VideoPipelineUploadTask();
    }
}
