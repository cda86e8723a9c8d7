/*
 * Uploads a local file to a remote storage service and reports how each attempt ended.
 * validateTask checks the request and fills in its media type. getEndPoint and getSignature fetch
 * values over JSON POSTs. uploadFile sends the whole file in one multipart request, while the
 * split path goes uploadInit, then uploadBody, then uploadPart for each part, then uploadComplete,
 * each step handing on to the next and returning its result. Every step returns a Pair holding the
 * result, or null with an UploadErrorEntity. The shared request object carries the cancel flag
 * checked before each send, the live call handle, progress counters and break-point state.
 * Progress goes through reportProgress to the request's listener, and notifyFinish submits a
 * metrics report and calls the listener's onError once per request.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.BaseUploadReq;
import com.valdanor.pinduoduo.upload.entity.ImageUploadResponse;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.upload.entity.UploadPartState;
import com.valdanor.pinduoduo.galerie.upload.BreakPointHelper;
import com.valdanor.pinduoduo.galerie.upload.IpControl;
import com.valdanor.pinduoduo.galerie.upload.MediaTypeHelper;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.upload.UploadClientFactory;
import com.valdanor.pinduoduo.upload.call.ProgressListener;
import com.valdanor.pinduoduo.upload.call.UploadCall;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.request.part.UploadPart;

import report.params.CustomReportParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUploadTask {
    private static final String TAG = "Galerie.Upload.BaseTask";

    /**
     * Reads until the buffer is full or the stream ends, since one read may return fewer bytes.
     * Returns the bytes read, or the first read's result when that reads nothing.
     */
    static int readPart(InputStream in, byte[] buffer) throws IOException {
        int length = in.read(buffer, 0, buffer.length);
        // The loop runs only after a first read that returned some bytes but not a full buffer.
        // Example: with a 10-byte buffer, a first read of 4 asks for 6 more at offset 4; if the
        // next read returns -1 the result stays 4. A first read of 0 or -1 skips the loop and is
        // returned unchanged.
        while (length > 0 && length < buffer.length) {
            int read = in.read(buffer, length, buffer.length - length);
            if (read <= 0) {
                break;
            }
            length += read;
        }
        return length;
    }

    /**
     * Chooses the branch in most methods. IMAGE_UPLOAD casts the request to SimpleUploadReq and
     * uses its settings listener. Every other value casts to SyncUploadReq and uses uploadOptions.
     * VIDEO_UPLOAD and VIDEO_PIPELINE_UPLOAD also pick the sign-based body fields, URLs and reply
     * parsing.
     */
    public UploadFileConstant.UploadTaskType taskType;

    /**
     * Read once from the config singleton when the task object is created, so a later change to
     * splitPartSize does not affect this task. uploadBody divides by it to get the part count and
     * multiplies by it for part offsets. It also sets the read buffer size and the parallelism
     * estimate.
     */
    public final int partSize = (int) UploadConfigManager.Holder.INSTANCE.splitPartSize;

    /**
     * A shared entity built from an empty builder. uploadPart returns it paired with true on
     * success, and the base getPipelineEndpoint returns it as its error value.
     */
    public UploadErrorEntity defaultResult = new UploadErrorEntity.Builder().build();

    /**
     * Returns null when every check passes, otherwise the first failure. The file checks run only
     * when validateFile is set: empty path gives 1, a missing file gives 1, zero length gives 2,
     * an unreadable file gives 3. Media type detection follows, then an empty mediaType gives 10
     * and an empty bucketTag gives 24. As side effects it may write req.mediaType and
     * req.mediaTypeCheck, which notifyFinish later reports.
     */
    public UploadErrorEntity validateTask(@NonNull BaseUploadReq req, boolean validateFile) {
        if (validateFile) {
            String path = req.filePath;
            if (TextUtils.isEmpty(path)) {
                Logger.i(TAG, "Filepath Empty");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 1;
                builder.errorMsg = "Filepath Empty";
                return builder.build();
            }

            File file = new File(path);
            if (!file.exists()) {
                Logger.i(TAG, "File Not Exist");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 1;
                builder.errorMsg = "File Not Exist";
                return builder.build();
            }
            if (file.length() <= 0) {
                Logger.i(TAG, "File Empty");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 2;
                builder.errorMsg = "File Empty";
                return builder.build();
            }
            if (!file.canRead()) {
                Logger.i(TAG, "File Unread");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 3;
                builder.errorMsg = "File Unread";
                return builder.build();
            }
        }

        // Detection runs only for image requests that arrive without a media type. A type the
        // caller already set is kept as is and only has to be non-empty for the check below.
        if (req instanceof SimpleUploadReq && TextUtils.isEmpty(req.mediaType)) {
            // With this A/B flag on, the first six bytes of the file decide the type, and
            // mediaTypeCheck records the detected value or "empty". With the flag off, the type
            // comes only from the file name at the fallback below.
            if (AbTest.instance().isFlowControl("ab_enable_media_type_check_64500", false)) {
                SimpleUploadReq uploadReq = (SimpleUploadReq) req;
                String mediaType = null;
                if (!TextUtils.isEmpty(req.filePath)) {
                    String path = req.filePath;
                    if (!TextUtils.isEmpty(path)) {
                        // detect the media type from the first bytes of the file
                        byte[] header = new byte[6];
                        InputStream inputStream = null;
                        // An exception while opening or reading leaves readSuccess false. The byte
                        // sniffer is then skipped, mediaType stays null and the file-name lookup
                        // supplies the type.
                        boolean readSuccess = false;
                        try {
                            inputStream = new FileInputStream(path);
                            Logger.d("Galerie.Upload.MediaTypeHelper", "inputStream read length:" + inputStream.read(header));
                            readSuccess = true;
                        } catch (Exception e) {
                            Logger.e("Galerie.Upload.MediaTypeHelper", "inputStream error:" + e);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        if (readSuccess) {
                            mediaType = MediaTypeHelper.getMimeTypeFromBytes(header);
                        }
                    } else {
                        Logger.i("Galerie.Upload.MediaTypeHelper", "image path illegal");
                    }
                }
                Logger.i(TAG, "getImageMediaTypeByContent:" + mediaType);
                // Stored for the MediaTypeCheck extra in notifyFinish. A null detection result
                // becomes "empty", while the request's own mediaType may still be filled from the
                // name.
                req.mediaTypeCheck = mediaType == null ? "empty" : mediaType;
                if (!TextUtils.isEmpty(mediaType)) {
                    uploadReq.mediaType = mediaType;
                } else {
                    uploadReq.mediaType = MediaTypeHelper.getMimeTypeFromName(uploadReq.filePath);
                    Logger.i(TAG, "getImageMediaTypeByPath:%s", uploadReq.mediaType);
                }
            }
            // Reached when the flag is off, or when neither the bytes nor the name gave a type in
            // the flagged branch. A name lookup runs once more, and if that is also empty the
            // check below fails with code 10.
            if (TextUtils.isEmpty(req.mediaType)) {
                req.mediaType = MediaTypeHelper.getMimeTypeFromName(req.filePath);
                Logger.i(TAG, "getMediaTypeByPath:%s", req.mediaType);
            }
        }

        if (TextUtils.isEmpty(req.mediaType)) {
            Logger.i(TAG, "MediaType Unknown");
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 10;
            builder.errorMsg = "MediaType Unknown";
            return builder.build();
        }

        if (TextUtils.isEmpty(req.bucketTag)) {
            Logger.i(TAG, "No Bucket");
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 24;
            builder.errorMsg = "No Bucket";
            return builder.build();
        }

        // A null return is the only signal that the request passed every check.
        return null;
    }

    /**
     * Posts {"bucket_tag": ...} with signed headers to the endpoint URL and reads the "endpoint"
     * string from the JSON reply. It returns (endpoint, null) on success. On failure it returns
     * (null, error): 18 if canceled before sending, 7 on IOException, 8 on unparsable JSON, 23
     * when the reply has no endpoint. While the call runs, it is held in req.quickCall.
     * clearCaller in finally drops it on every exit, including the canceled return inside the try.
     */
    @NonNull
    public Pair<String, UploadErrorEntity> getEndPoint(@NonNull BaseUploadReq req) {
        String endPointString = "";
        String endPointBodyString = "";
        String endPointUrl = "";
        QuickResponse response = null;

        String endPoint = "";

        try {
            String url = UploadReqUtils.getEndPointUrl(req);

            // The SDK parameters are appended before the IPv6 host rewrite, so the rewrite works
            // on the complete URL.
            endPointUrl = UploadReqUtils.appendSdkParams(url, req);
            endPointUrl = UploadReqUtils.replaceIpv6Host(endPointUrl, req);
            Logger.i(TAG, "CurrentTryCount:%d, getEndPoint url is: %s", req.retryCount, endPointUrl);

            Map<String, String> headers = UploadReqUtils.getSignHeaders(req);

            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("bucket_tag", req.bucketTag);

            String consistentHashKey = null;

            if (!TextUtils.isEmpty(consistentHashKey)) {
                bodyMap.put("consistent_hash_key", consistentHashKey);
            }
            Logger.i(TAG, "endpoint request headers: %s, bodyMap: %s", headers.toString(), bodyMap.toString());

            QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(endPointUrl);
            UploadReqUtils.addHeaders(requestBuilder, headers);
            requestBuilder.setJsonBody(bodyMap);
            QuickCall quickCall = new QuickCall(requestBuilder);

            // The cancel check comes after the request is built but before it is stored or sent. A
            // task canceled during setup never issues the call, and the error keeps the URL in
            // linkUrl for the report.
            if (req.canceled) {
                Logger.e(TAG, "Task Is Canceled");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 18;
                builder.errorMsg = "Task Is Canceled";
                builder.linkUrl = endPointUrl;

                UploadErrorEntity entity = builder.build();
                return new Pair<>(null, entity);
            }
            req.quickCall = quickCall;
            req.uploadMode = 1;
            Logger.i(TAG, "current call type is:" + req.uploadMode);
            response = quickCall.execute(Response.class);

            // execute was asked for Response.class, so response.body holds the OkHttp Response. A
            // null QuickResponse or a missing body leaves the body string empty. The method then
            // skips parsing and ends with code 23 and resCode 0.
            Response httpResponse = response == null ? null : (Response) response.body;
            endPointString = httpResponse != null ? httpResponse.toString() : "";
            if (httpResponse != null) {
                ResponseBody body = httpResponse.body();
                if (body != null) {
                    endPointBodyString = body.string();
                }
            }

            if (!TextUtils.isEmpty(endPointBodyString)) {
                JSONObject bodyJson = new JSONObject(endPointBodyString);
                endPoint = bodyJson.optString("endpoint", "");
                JSONArray pointListArray = bodyJson.optJSONArray("endpoints");
                ArrayList<String> endPointList = new ArrayList<>();

                if (pointListArray != null) {
                    for (int i = 0; i < pointListArray.length(); i++) {
                        String point = pointListArray.optString(i, "");
                        if (!TextUtils.isEmpty(point)) {
                            endPointList.add(point);
                        }
                    }
                }
                Logger.i(TAG, "get EndPoint response body string is: %s, endpoint:%s, endpointList:%s", endPointBodyString, endPoint, endPointList.toString());
            }

        } catch (IOException ioException) {
            Logger.e(TAG, "endPoint io exception, res:%s, body:%s, exception:%s", endPointString, endPointBodyString, ioException.toString());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 7;
            builder.errorMsg = "Endpoint IOException";
            // response is still null when execute itself threw, so resCode falls back to 0 and
            // resMsg to the empty string. The URL is kept so the failure can be traced to the host
            // that was tried.
            builder.resCode = response != null ? response.raw.code() : 0;
            String msg = response != null ? response.raw.message() : "";
            if (msg != null) {
                builder.resMsg = msg;
            }
            builder.exception = ioException;
            if (endPointUrl != null) {
                builder.linkUrl = endPointUrl;
            }

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } catch (JSONException jsonException) {
            Logger.e(TAG, "endPoint json exception, res:%s, body:%s, exception:%s", endPointString, endPointBodyString, jsonException.toString());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Endpoint JSONException";
            builder.resCode = response != null ? response.raw.code() : 0;
            String msg = response != null ? response.raw.message() : "";
            if (msg != null) {
                builder.resMsg = msg;
            }
            builder.exception = jsonException;
            if (endPointUrl != null) {
                builder.linkUrl = endPointUrl;
            }

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } finally {
            req.clearCaller();
        }

        // Reached after a reply that parsed without an endpoint field, or after an empty body. For
        // example, an HTTP error whose body is {"error":1} yields code 23. resMsg is set to the
        // HTTP message, or to the raw body when that message is empty.
        if (TextUtils.isEmpty(endPoint)) {
            Logger.e(TAG, "res no endpoint, res:%s, body:%s", endPointString, endPointBodyString);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 23;
            builder.errorMsg = "Endpoint Fail";
            builder.resCode = response != null ? response.raw.code() : 0;
            String msg = response != null ? TextUtils.isEmpty(response.raw.message()) ? endPointBodyString : response.raw.message() : "";
            if (msg != null) {
                builder.resMsg = msg;
            }
            builder.linkUrl = endPointUrl;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        Logger.i(TAG, "get endpoint success, endpoint: %s", endPoint);
        return new Pair<>(endPoint, null);
    }

    /**
     * The base version always fails with (null, defaultResult). uploadInit calls it in place of
     * uploadBody for VIDEO_PIPELINE_UPLOAD, so that type gets past init only when a subclass
     * overrides this.
     */
    public Pair<String, UploadErrorEntity> getPipelineEndpoint(@NonNull SyncUploadReq req) {
        Logger.i(TAG, "you must override this method if you want to enable pipeline");
        return new Pair<>(null, defaultResult);
    }

    /**
     * Posts {"bucket_tag": ...} to a signature URL and takes the signature from the reply. It
     * returns (signature, null) on success. On failure it returns (null, error): 18 on cancel, 7
     * on IOException, 8 on bad JSON, 4 when no signature was found. Requests whose appId is "10"
     * use the single-signature URL. Others build the URL from the application signature host and
     * the task type. Error entities keep the URL and any pre-resolve map for reporting.
     */
    @NonNull
    public Pair<String, UploadErrorEntity> getSignature(@NonNull BaseUploadReq req) {
        String signString = "";
        String signBodyString = "";
        QuickResponse response = null;
        String signature = "";
        String signatureUrl = "";
        HashMap<String, List<String>> preSolveHeaders = null;

        if (req.hasSignToken()) {
            String inputSignature = null;
            Logger.i(TAG, "get input signature:%s", inputSignature);
            req.businessName = inputSignature;
            return new Pair<>(inputSignature, null);
        }

        try {
            Map<String, String> headers = UploadReqUtils.getSignHeaders(req);
            if ("10".equals(req.appId)) {
                signatureUrl = UploadReqUtils.getSingleSignatureUrl(req);
            } else {
                String customHost = null;
                String signHost = !TextUtils.isEmpty(customHost) ? customHost : req.applicationHost.applicationSignatureHost;
                signatureUrl = UploadReqUtils.getSignatureUrl(signHost, req, taskType);
                // Only retries (retryCount > 0) look up the signature host in replaceIpMap. When
                // it maps to a different non-empty value R for host H, the map {H: [R]} is built.
                // The URL keeps H, and R travels only as the pre-resolved entry for it. First
                // attempts send a null map.
                if (req.retryCount > 0 && TextUtils.isEmpty(customHost)) {
                    String pre = UploadReqUtils.getReplaceHost(UploadConfigManager.Holder.INSTANCE.replaceIpMap, signHost);
                    if (!TextUtils.equals(pre, signHost) && !TextUtils.isEmpty(pre) && !TextUtils.isEmpty(signHost)) {
                        List<String> replaceIpList = new ArrayList<>();
                        replaceIpList.add(pre);
                        preSolveHeaders = new HashMap<>(1);
                        preSolveHeaders.put(signHost, replaceIpList);
                    }
                }
            }
            signatureUrl = UploadReqUtils.appendSdkParams(signatureUrl, req);
            signatureUrl = UploadReqUtils.replaceIpv6Host(signatureUrl, req);
            Logger.i(TAG, "CurrentTryCount:%d, getSignature url is: %s, requestHeaders:%s", req.retryCount, signatureUrl, headers.toString());

            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("bucket_tag", req.bucketTag);

            QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(signatureUrl);
            requestBuilder.options.setPreResolveIps(preSolveHeaders);
            UploadReqUtils.addHeaders(requestBuilder, headers);
            requestBuilder.setJsonBody(bodyMap);
            QuickCall quickCall = new QuickCall(requestBuilder);

            if (req.canceled) {
                Logger.e(TAG, "Task Is Canceled");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 18;
                builder.errorMsg = "Task Is Canceled";
                builder.linkUrl = signatureUrl;
                // Every error entity from this method carries the pre-resolve map. notifyFinish
                // sets its IsReplaceUrl tag from whether that map is non-null.
                builder.preResolveIps = preSolveHeaders;

                UploadErrorEntity entity = builder.build();
                return new Pair<>(null, entity);
            }
            req.quickCall = quickCall;
            req.uploadMode = 1;
            Logger.i(TAG, "current call type is:" + req.uploadMode);
            response = quickCall.execute(Response.class);
            Response httpResponse = response == null ? null : (Response) response.body;
            signString = httpResponse != null ? httpResponse.toString() : "";
            if (httpResponse != null) {
                ResponseBody body = httpResponse.body();
                if (body != null) {
                    signBodyString = body.string();
                }
            }

            Logger.i(TAG, "getSignature.signature response string is: %s, response body string is: %s", signString, signBodyString);
            if (!TextUtils.isEmpty(signBodyString)) {
                JSONObject root = new JSONObject(signBodyString);
                JSONObject result = root.optJSONObject("result");
                // The nested result.signature wins over a top-level field.
                // {"result":{"signature":"s"}} yields s, and {"signature":"s"} with no result
                // object also yields s. optString without a default gives "" for a missing key, so
                // an absent nested value falls through to the top-level lookup.
                signature = result == null ? "" : result.optString("signature");
                if (TextUtils.isEmpty(signature)) {
                    signature = root.optString("signature");
                }
            }
        } catch (IOException ioException) {
            Logger.e(TAG, "signature io exception, res:%s, body:%s, exception:%s", signString, signBodyString, ioException.toString());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 7;
            builder.errorMsg = "Signature IOException";
            builder.resCode = response != null ? response.raw.code() : 0;
            String msg = response != null ? response.raw.message() : "";
            if (msg != null) {
                builder.resMsg = msg;
            }
            builder.exception = ioException;
            if (signatureUrl != null) {
                builder.linkUrl = signatureUrl;
            }
            builder.preResolveIps = preSolveHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } catch (JSONException jsonException) {
            Logger.e(TAG, "signature json exception, res:%s, body:%s, exception:%s", signString, signBodyString, jsonException.toString());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Signature JSONException";
            builder.resCode = response != null ? response.raw.code() : 0;
            String msg = response != null ? response.raw.message() : "";
            if (msg != null) {
                builder.resMsg = msg;
            }
            builder.exception = jsonException;
            if (signatureUrl != null) {
                builder.linkUrl = signatureUrl;
            }
            builder.preResolveIps = preSolveHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } finally {
            req.clearCaller();
        }

        if (TextUtils.isEmpty(signature)) {
            Logger.e(TAG, "res no signature, res:%s, body:%s", signString, signBodyString);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 4;
            builder.errorMsg = "Signature Fail";
            builder.resCode = response != null ? response.raw.code() : 0;
            String msg = response != null ? TextUtils.isEmpty(response.raw.message()) ? signBodyString : response.raw.message() : "";
            if (msg != null) {
                builder.resMsg = msg;
            }
            builder.linkUrl = signatureUrl;
            builder.preResolveIps = preSolveHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        Logger.i(TAG, "get signature success");
        return new Pair<>(signature, null);
    }

    /**
     * Delivers the finish callback at most once per req. isPaused serves as the "already finished"
     * flag. It is checked once without the lock as a fast exit, then again under the
     * BaseUploadTask class lock so that two racing threads cannot both report.
     */
    public void notifyFinish(@NonNull UploadErrorEntity errorEntity, @NonNull final BaseUploadReq req, @Nullable Object result) {
        if (req.isPaused) {
            return;
        }
        synchronized (BaseUploadTask.class) {
            if (req.isPaused) {
                return;
            } else {
                req.isPaused = true;
            }
            Logger.i(TAG, "callback finish, callbackCustomErrorInfo: %s", errorEntity.errorDetail);
        }
        Logger.i("Galerie.Upload.AbnormalUploadReporterNew", "CMT, errorEntity:" + errorEntity.toString());

        // These three maps become the tags, extras and longFields of the CustomReportParams
        // submitted below. Requests with appId "10" skip the submission and at most record
        // CustomSignatureUrl in extras.
        Map<String, String> tags = new HashMap<>();
        Map<String, String> extras = new HashMap<>();
        Map<String, Long> longs = new HashMap<>();

        tags.put("AppId", req.appId);
        // A networkEnvironment of 0 is reported as public; every other value is reported as
        // office.
        tags.put("NetworkEnvironment", req.networkEnvironment == 0 ? "PUBLIC_NETWORK" : "OFFICE_NETWORK");
        tags.put("ReleaseOrDebug", req.isDebug ? "Debug" : "Release");
        tags.put("BucketTag", req.bucketTag);
        tags.put("IsReplaceUrl", String.valueOf(errorEntity.preResolveIps != null));
        tags.put("IsSuccess", errorEntity.errorCode == 0 ? "yes" : "no");
        tags.put("IsRetry", req.retryCount > 0 ? "true" : "false");
        tags.put("IsNoSignatureUpload", req.isChunkedUpload ? "yes" : "no");
        tags.put("IsParallel", !req.isFinished ? "no" : "yes");
        tags.put("IsOldUpload", "no");
        tags.put("RwOverTime", String.valueOf(UploadClientFactory.rwLimit));
        tags.put("CoOverTime", String.valueOf(UploadClientFactory.coLimit));
        tags.put("ExceptionCode", String.valueOf(CommandCommands.getExceptionCode(errorEntity.getException())));
        tags.put("IsCustomUploadHost", req.hasFilePath ? "true" : "false");
        // Image requests are recognised with instanceof. Any other request must be a
        // SyncUploadReq, because the else branch casts it without a check.
        if (req instanceof SimpleUploadReq) {
            SimpleUploadReq imageReq = (SimpleUploadReq) req;
            tags.put("UploadFileType", "imageFile");
            extras.put("GetExifSuccess", imageReq.isHighPriority ? "true" : "false");
            if (imageReq.isCompressed) {
                extras.put("IsExifSensitive", "true");
                extras.put("SensitiveExifInfo", imageReq.uploadToken);
            }
            extras.put("ImageOperationType", imageReq.isMogrOperation ? "mogr" : "unknown");
        } else {
            tags.put("UploadFileType", req.uploadType == 1 ? "largeFile" : "normalFile");
            SyncUploadReq syncUploadReq = (SyncUploadReq) req;
            tags.put("IsCreateMedia", syncUploadReq.isSliced ? "true" : "false");
            tags.put("IsBoostMediaHandling", syncUploadReq.isResumable ? "true" : "false");
            tags.put("UseBreakPoint", syncUploadReq.isDirect ? "true" : "false");
            extras.put("SearchBreakPointStatus", syncUploadReq.breakPointStatus);
            extras.put("IsPartOverMaxSize", syncUploadReq.isMultiPart ? "true" : "false");
            extras.put("IsMatchQuickUpload", "false");
            extras.put("IsEnableQuickUpload", "false");
        }
        extras.put("MediaType", req.mediaType);
        extras.put("MediaTypeCheck", req.mediaTypeCheck == null ? "null" : req.mediaTypeCheck);

        extras.put("FilePath", req.filePath);
        extras.put("LinkUrl", errorEntity.linkUrl);
        extras.put("RetryTime", String.valueOf(req.retryCount));
        extras.put("PartRetryTime", req.uploadType == 1 ? String.valueOf(req.getAttemptCount()) : "0");
        extras.put("ErrorMessage", errorEntity.errorMsg);
        extras.put("ErrorCodeValue", String.valueOf(errorEntity.errorCode));
        extras.put("ResponseMessage", errorEntity.resMsg);
        tags.put("ResponseCodeValue", String.valueOf(errorEntity.resCode));
        extras.put("ExceptionInfo", errorEntity.getException().toString());
        extras.put("CustomErrorInfo", errorEntity.errorDetail);

        UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
        extras.put("SplitThreshold", String.valueOf(config.splitThreshold));
        extras.put("SplitPartSize", String.valueOf(config.splitPartSize));
        extras.put("CustomInputStreamReadSize", String.valueOf(config.customInputStreamReadSize));
        extras.put("IsSingleThreadpool", config.singleThreadpool ? "true" : "false");
        extras.put("IsReSplit", config.pipelineReSplit ? "true" : "false");
        extras.put("IsEnableCustomInputStreamModel", config.customInputStreamModel ? "true" : "false");

        extras.put("CustomUploadHost", req.apiHost);
        extras.put("IsUploadApiPrefix", !req.isAsync ? "false" : "true");

        // CostTime is the time since req.lastUpdateTime. It is kept only when that stamp is
        // non-zero and the gap lies between 0 and 36,000,000 ms (ten hours). Otherwise it is 0,
        // which covers an unset stamp or a clock that moved backwards. Example: a stamp taken
        // 1,500 ms ago reports about 1500. The clock is read twice, so the stored value can exceed
        // the checked one by a few milliseconds.
        long callbackTime = req.lastUpdateTime;
        long costTime = System.currentTimeMillis() - req.lastUpdateTime;
        if (callbackTime != 0 && costTime >= 0 && costTime <= 36000000L) {
            longs.put("CostTime", System.currentTimeMillis() - req.lastUpdateTime);
        } else {
            longs.put("CostTime", 0L);
        }
        longs.put("UploadSize", req.uploadSize);
        longs.put("SpeedLimitKB", req.speedLimitKB);

        // MaxParallelNum comes from retryTimes, which uploadBody sets to free heap divided by
        // partSize. MaxProgressGap comes from endTime, the longest gap between progress callbacks
        // that updateCallbackTime recorded.
        longs.put("MaxParallelNum", (long) req.retryTimes);
        longs.put("MaxProgressGap", req.endTime);
        // MaxTotalRetry adds the whole-task retry count to the highest per-part retry count.
        // Example: retryCount 1 with partRetryCounts {1: 2, 3: 4} gives 1 + 4 = 5.
        int maxRetry = 0;
        for (Map.Entry<Integer, Integer> entry : req.partRetryCounts.entrySet()) {
            maxRetry = Math.max(maxRetry, entry.getValue());
        }
        Logger.d("Galerie.Upload.AbnormalUploadReporterNew", "CMT, maxTotalRetry:" + maxRetry);
        longs.put("MaxTotalRetry", (long) req.retryCount + (long) maxRetry);

        // For appId "10" no report is submitted. The listener's endpoint is only added to extras
        // when a credential exists and a listener is set, and since nothing is submitted on this
        // branch that extra goes nowhere.
        if ("10".equals(req.appId)) {
            if (GalerieService.getInstance().getGalerieInnerImpl().getCredential() != null) {
                if (req.listener != null) {
                    extras.put("CustomSignatureUrl", req.listener.getEndpoint());
                }
            }
        } else {
            CustomReportParams.Builder reportBuilder = new CustomReportParams.Builder();
            reportBuilder.id = 10673L;
            reportBuilder.tags = tags;
            reportBuilder.extras = extras;
            reportBuilder.longFields = longs;
            CustomReportParams reportParams = reportBuilder.build();
            ITracker.PMMReport().submit(reportParams);
        }

        // Code 18 (cancelled) drops the call handle before the listener below is called.
        if (errorEntity.errorCode == 18) {
            req.clearCaller();
        }

        // The callback follows taskType, not the request's class. IMAGE_UPLOAD calls
        // settings.onError with result cast to ImageUploadResponse. Every other type calls
        // uploadOptions.onError with result cast to String. onError is invoked whatever the error
        // code is, so a code-0 entity reaches it too.
        if (taskType == UploadFileConstant.UploadTaskType.IMAGE_UPLOAD) {
            SimpleUploadReq uploadReq = (SimpleUploadReq) req;
            if (uploadReq.settings != null) {
                uploadReq.settings.onError(errorEntity.errorCode, errorEntity.errorDetail, uploadReq, (ImageUploadResponse) result);
            }
        } else {
            // For large (uploadType 1) requests with isNoRetry, the cacheKey is removed from
            // md5InUse. This happens under the helper's own monitor, so it does not interleave
            // with other code locking that helper, and afterwards the key no longer counts as in
            // use.
            if (req.uploadType == 1 && ((SyncUploadReq) req).isNoRetry) {
                BreakPointHelper breakPointHelper = BreakPointHelper.BreakPointHolder.INSTANCE;
                String md5 = ((SyncUploadReq) req).cacheKey;
                synchronized (breakPointHelper) {
                    Logger.i("Galerie.Upload.UploadBreakPointHelper", "release md5" + md5);
                    breakPointHelper.md5InUse.remove(md5);
                }
            }
            SyncUploadReq syncUploadReq = (SyncUploadReq) req;
            if (syncUploadReq.uploadOptions != null) {
                syncUploadReq.uploadOptions.onError(errorEntity.errorCode, errorEntity.errorDetail, syncUploadReq, (String) result);
            }
        }

    }

    /**
     * Passes progress to the request's listener under two rules: progress never moves backwards,
     * and a non-forced report never reaches 100%. A non-forced value below the highest offset seen
     * (req.uploadOffset) is dropped, and a value at or above the total is reported as total - 1.
     * forceSend bypasses both rules and leaves uploadOffset unchanged. Example with total 1000:
     * calls of 400, 300 and 1000 report 400, nothing, then 999. A total of 0 is rejected before
     * any division.
     */
    public void reportProgress(long progressOrigin, final long progressTotal, @NonNull BaseUploadReq req, boolean forceSend) {
        if (progressTotal == 0) {
            Logger.e(TAG, "totalLength is 0, check error");
            return;
        }
        if (taskType == UploadFileConstant.UploadTaskType.IMAGE_UPLOAD) {
            SimpleUploadReq uploadReq = (SimpleUploadReq) req;
            if (null != uploadReq.settings) {
                if (forceSend) {
                    Logger.i(TAG, "callback progress percent:" + Math.floor(progressOrigin * 1.0d / progressTotal * 100));
                    updateCallbackTime(req);
                    uploadReq.settings.onProgress(progressOrigin, progressTotal, (SimpleUploadReq) req);
                    return;
                }
                // uploadOffset only grows, so after this update the next check drops exactly the
                // values smaller than an earlier one. A repeat of the same value still passes.
                if (progressOrigin > req.uploadOffset) {
                    req.uploadOffset = progressOrigin;
                }
                if (req.uploadOffset > progressOrigin) {
                    return;
                }
                if (!forceSend && progressOrigin >= progressTotal && progressTotal > 0) {
                    //提供给客户的进度不超过100
                    Logger.i(TAG, "callback progress percent:" + Math.floor((progressTotal - 1) * 1.0d / progressTotal * 100));
                    updateCallbackTime(req);
                    uploadReq.settings.onProgress(progressTotal - 1, progressTotal, (SimpleUploadReq) req);
                    return;
                }
                Logger.d(TAG, "callback progress percent:" + Math.floor(progressOrigin * 1.0d / progressTotal * 100));
                updateCallbackTime(req);
                uploadReq.settings.onProgress(progressOrigin, progressTotal, (SimpleUploadReq) req);
            }
        } else {
            // The same rules apply to every non-image type through uploadOptions. During a split
            // upload, the values arriving here are the running byte totals returned by
            // addUploadedBytes.
            SyncUploadReq syncUploadReq = (SyncUploadReq) req;
            if (null != syncUploadReq.uploadOptions) {
                if (forceSend) {
                    Logger.i(TAG, "callback progress percent:" + Math.floor(progressOrigin * 1.0d / progressTotal * 100));
                    updateCallbackTime(req);
                    syncUploadReq.uploadOptions.onProgress(progressOrigin, progressTotal, (SyncUploadReq) req);
                    return;
                }
                if (progressOrigin > req.uploadOffset) {
                    req.uploadOffset = progressOrigin;
                }
                if (req.uploadOffset > progressOrigin) {
                    return;
                }
                if (!forceSend && progressOrigin >= progressTotal && progressTotal > 0) {
                    //提供给客户的进度不超过100
                    Logger.i(TAG, "callback progress percent:" + Math.floor((progressTotal - 1) * 1.0d / progressTotal * 100));
                    updateCallbackTime(req);
                    syncUploadReq.uploadOptions.onProgress(progressTotal - 1, progressTotal, (SyncUploadReq) req);
                    return;
                }
                Logger.d(TAG, "callback progress percent:" + Math.floor(progressOrigin * 1.0d / progressTotal * 100));
                updateCallbackTime(req);
                syncUploadReq.uploadOptions.onProgress(progressOrigin, progressTotal, (SyncUploadReq) req);
            }
        }
    }

    /**
     * startTime doubles as the time of the previous progress callback. Each call measures the gap
     * since it, keeps the largest gap in endTime, then moves startTime to now. Example: callbacks
     * 200 ms and 900 ms after notifyStart record gaps of 200 and 700, leaving endTime at 700.
     */
    public void updateCallbackTime(BaseUploadReq req) {
        long current = System.currentTimeMillis();
        long curCallbackTime = current - req.startTime;
        Logger.d(TAG, "currentCallbackProgressTime:%d, lastMaxCallbackProgressTime:%d", curCallbackTime, req.endTime);
        req.endTime = Math.max(curCallbackTime, req.endTime);
        req.startTime = current;
    }

    /**
     * Stamps startTime and calls the listener's onComplete hook as the start signal. The stamp is
     * taken only when a listener exists, and it is the base of the first gap that
     * updateCallbackTime measures.
     */
    public void notifyStart(@NonNull BaseUploadReq req) {
        if (taskType == UploadFileConstant.UploadTaskType.IMAGE_UPLOAD) {
            SimpleUploadReq uploadReq = (SimpleUploadReq) req;
            if (null != uploadReq.settings) {
                req.startTime = System.currentTimeMillis();
                uploadReq.settings.onComplete(uploadReq);
            }
        } else {
            SyncUploadReq uploadReq = (SyncUploadReq) req;
            if (null != uploadReq.uploadOptions) {
                req.startTime = System.currentTimeMillis();
                uploadReq.uploadOptions.onComplete(uploadReq);
            }
        }
    }

    /**
     * Sends the file in sequential parts of partSize bytes, then returns whatever uploadComplete
     * returns. The part count is the ceiling of uploadSize / partSize: 25 MB with 10 MB parts
     * gives (25 - 1) / 10 + 1 = 3, and the last part is 5 MB. An uploadSize of 0 still gives one
     * part, since (0 - 1) / partSize truncates to 0. A failed part is retried while the attempt
     * counter is below bigPartMaxRetryCount and the task is not canceled. After that, the part's
     * error is returned.
     */
    @NonNull
    public Pair<String, UploadErrorEntity> uploadBody(@NonNull SyncUploadReq req) {
        int currentLength;
        String filePath = req.filePath;
        File file = new File(filePath);
        long fileSize = req.uploadSize;
        // Without a given name, the text after the last '/' is used. A path with no '/' gives
        // lastIndexOf -1 and so the whole path.
        String fileName = !TextUtils.isEmpty(req.fileName) ? req.fileName : filePath.substring(filePath.lastIndexOf("/") + 1);

        int partNum = (int) ((fileSize - 1) / partSize + 1);
        req.partCount = partNum;

        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.e(TAG, "uploadBody, file not found exception: %s , return", fileNotFoundException.getMessage());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 1;
            builder.errorMsg = "File Not Exist";
            builder.exception = fileNotFoundException;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        // retryTimes is reused to hold how many parts fit in the current free heap. For example,
        // 40 MB free with 10 MB parts gives 4. notifyFinish reports it as MaxParallelNum, while
        // the loop below still sends one part at a time.
        long freeMemory = Runtime.getRuntime().freeMemory();
        int maxParallelNum = (int) (freeMemory / partSize);
        req.retryTimes = maxParallelNum;
        Logger.i(TAG, "memorySize: %d, maxParallelNum:%d", freeMemory, maxParallelNum);

        boolean isRunParallelPartTask = false;
        Logger.i(TAG, "isRunParallelPartTask: %b", isRunParallelPartTask);

        try {
            long partTotal = 0;

            // Declared outside the loop and overwritten by whichever mode each iteration takes.
            // Buffer mode fills buffer from the shared stream. Stream mode builds uploadPart to
            // describe a slice of the file by path and offset.
            byte[] buffer = null;
            UploadPart uploadPart = null;
            Logger.i(TAG, "no parallel, uploadBody.start, partNum: %s", partNum);
            for (int partIndex = 1; partIndex <= partNum; partIndex++) {
                UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
                // Stream mode is used only when the config enables it and there is no speed limit.
                // Part i starts at offset (i - 1) * partSize, and the last part's length is what
                // remains. Example: 25 MB with 10 MB parts gives part 3 offset 20 MB and length 5
                // MB. Buffer mode reads before the break-point skip below, so the stream stays
                // aligned with partIndex even for parts that are not sent.
                if (config.customInputStreamModel && req.speedLimitKB <= 0) {
                    if (partIndex != partNum) {
                        currentLength = partSize;
                    } else {
                        currentLength = (int) (fileSize - (long) (partIndex - 1) * partSize);
                    }
                    UploadPart.UploadPartBuilder partBuilder = new UploadPart.UploadPartBuilder();
                    partBuilder.path = req.filePath;
                    partBuilder.partIndex = partIndex;
                    partBuilder.partCount = currentLength;
                    partBuilder.partSize = (int) config.customInputStreamReadSize;
                    partBuilder.offset = (partIndex - 1L) * partSize;
                    uploadPart = partBuilder.build();
                } else {
                    buffer = new byte[partSize];
                    currentLength = readPart(inputStream, buffer);
                    // A positive short read, as on the last part, is trimmed so the request
                    // carries only the bytes read. A full read keeps the allocated buffer as is.
                    if (currentLength > 0 && currentLength != partSize) {
                        byte[] partData = Arrays.copyOf(buffer, currentLength);
                        buffer = partData;
                    }
                }
                Logger.i(TAG, "buffer length: %d, partIndex: %d", currentLength, partIndex);

                // With a break point (isDirect), parts up to partInfo.partNum were already
                // accepted. They are added to progress and to the uploaded-byte counter without a
                // request. Example: partNum 2 with 5 parts skips parts 1 and 2 and starts sending
                // at part 3.
                if (req.isDirect) {
                    if (req.partInfo.partNum >= partIndex) {
                        partTotal += currentLength;

                        reportProgress(partTotal, fileSize, req, false);
                        req.addUploadedBytes(currentLength);

                        Logger.i(TAG, "serial use break point, skip part:%d", partIndex);
                        continue;
                    }
                }

                // The attempt counter lives on req and is not reset between parts here, so retries
                // are a budget for the whole upload. With bigPartMaxRetryCount 3, three failures
                // on part 1 leave none for part 4. incrementPartRetry keeps the per-part tally
                // that notifyFinish turns into MaxTotalRetry.
                Pair<Boolean, UploadErrorEntity> result = uploadPart(buffer, uploadPart, fileName, partIndex, req, partNum, currentLength);
                while (!result.first) {
                    if (req.getAttemptCount() < req.bigPartMaxRetryCount && !req.canceled) {
                        req.incrementAttempt();
                        req.incrementPartRetry(partIndex);
                        Logger.i(TAG, "big part retry count is:" + req.getAttemptCount());
                        UploadConfigManager retryConfig = UploadConfigManager.Holder.INSTANCE;
                        // In stream mode each retry builds a fresh UploadPart, so the slice is
                        // read from the file again. In buffer mode the same byte array is sent
                        // again.
                        if (retryConfig.customInputStreamModel && req.speedLimitKB <= 0) {
                            UploadPart.UploadPartBuilder partBuilder = new UploadPart.UploadPartBuilder();
                            partBuilder.path = req.filePath;
                            partBuilder.partIndex = partIndex;
                            partBuilder.partCount = currentLength;
                            partBuilder.partSize = (int) retryConfig.customInputStreamReadSize;
                            partBuilder.offset = (partIndex - 1L) * partSize;
                            uploadPart = partBuilder.build();
                        }
                        result = uploadPart(buffer, uploadPart, fileName, partIndex, req, partNum, currentLength);
                    } else {
                        Logger.e(TAG, "uploadBody fail, return.");
                        return new Pair<>(null, result.second);
                    }
                }
                // With isNoRetry, the break point is saved after every accepted part, so a later
                // run with isDirect skips through partIndex. uploadInit resets this state and
                // uploadComplete removes it.
                if (req.isNoRetry) {
                    UploadPartState partInfo = req.partInfo;
                    partInfo.partNum = partIndex;
                    BreakPointHelper.BreakPointHolder.INSTANCE.updateBreakPoint(req.cacheKey, partInfo);
                }
                // partTotal feeds only the progress of skipped parts. Parts that are sent report
                // their bytes through uploadPart's listener and addUploadedBytes instead.
                partTotal += currentLength;
            }
            Logger.i(TAG, "uploadBody.success");
            return uploadComplete(req);
        } catch (IOException e) {
            Logger.e(TAG, "uploadBody throw IOException: %s , return.", e.getMessage());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 7;
            builder.errorMsg = "Big File Part IOException";
            builder.exception = e;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Sends one part as multipart form data and checks that the server acknowledged this exact
     * part. It returns (true, defaultResult) on success. On failure it returns (false, error): 18
     * if canceled before sending, 7 or 13 for an empty body (7 when the failure reason is an
     * IOException), 16 when the acknowledged part number differs, 8 for unparsable JSON. Both
     * buffer and uploadPart are handed to the request, and uploadBody fills whichever one its mode
     * uses.
     */
    public Pair<Boolean, UploadErrorEntity> uploadPart(@Nullable final byte[] buffer, @Nullable final UploadPart uploadPart, @NonNull final String fileName, final int partIndex, @NonNull final SyncUploadReq req, final int partNum, final int partLength) {
        final Map<String, String> partHeaders = new HashMap<>();
        if (!TextUtils.isEmpty(null)) {
            partHeaders.put("User-Agent", null);
        }
        HashMap<String, List<String>> consistentHashHeaders = null;
        String partUrl;
        String originHost = UploadReqUtils.getBucketHost(req, req.uploadHost);
        String replaceHost = UploadReqUtils.getReplaceHost(UploadConfigManager.Holder.INSTANCE.replaceIpMap, originHost);
        // Both branches build the same URL, and only the pre-resolve map differs. The map {origin:
        // [replacement]} is added when IpControl allows a replacement for this retry count and the
        // replacement host is a different non-empty value.
        if (shouldRetry(req.retryCount) && !TextUtils.equals(originHost, replaceHost)) {
            partUrl = UploadReqUtils.getPartUrl(req, taskType);
            if (!TextUtils.isEmpty(replaceHost) && !TextUtils.isEmpty(originHost)) {
                List<String> replaceIpList = new ArrayList<>();
                replaceIpList.add(replaceHost);
                consistentHashHeaders = new HashMap<>(1);
                consistentHashHeaders.put(originHost, replaceIpList);
            }
        } else {
            partUrl = UploadReqUtils.getPartUrl(req, taskType);
        }
        Map<String, String> bodyMap;
        partHeaders.put("Content-Type", "multipart/form-data; boundary=---011000010111000001101001");

        partUrl = UploadReqUtils.replaceIpv6Host(UploadReqUtils.appendSdkParams(partUrl, req), req);
        String token = UploadReqUtils.getAntiToken(req, partUrl);
        if (!TextUtils.isEmpty(token)) {
            partHeaders.put("anti-token", token);
        }
        partHeaders.put("User-Agent", UploadReqUtils.getUaInfo());
        bodyMap = new HashMap<>(); // 非file类型参数
        // Sign mode (chunked, or either video type) identifies the upload by the uploadSignKey
        // that uploadInit stored, sends part_num, and names the form field part_file. Otherwise it
        // sends upload_sign from businessName, total_part_num and part_num1 under part_file1. The
        // reply check below follows the same split.
        boolean signMode = req.isChunkedUpload || taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD;
        if (signMode) {
            bodyMap.put("sign", req.uploadSignKey);
            bodyMap.put("part_num", "" + partIndex);
        } else {
            bodyMap.put("upload_sign", req.businessName);
            bodyMap.put("total_part_num", "" + partNum);
            bodyMap.put("part_num1", "" + partIndex);
        }

        Map<String, String> partRequestHeaders = new HashMap<>();
        Map<String, String> partRequestBodyMaps = new HashMap<>();
        String partMediaType = req.mediaType;
        partRequestHeaders.clear();
        partRequestHeaders.putAll(partHeaders);
        partRequestBodyMaps.clear();
        partRequestBodyMaps.putAll(bodyMap);
        UploadRequest partUploadRequest = new UploadRequest();
        partUploadRequest.url = partUrl;
        partUploadRequest.filePath = "";
        partUploadRequest.bytes = buffer;
        partUploadRequest.formName = signMode ? "part_file" : "part_file1";
        partUploadRequest.fileName = fileName;
        partUploadRequest.mimeType = partMediaType;
        partUploadRequest.extraHeaders.putAll(partRequestHeaders);
        partUploadRequest.formParams.putAll(partRequestBodyMaps);
        partUploadRequest.partConfig = uploadPart;
        partUploadRequest.preResolveIps = consistentHashHeaders;
        // The client is told not to retry, because uploadBody's loop counts and performs the
        // retries.
        partUploadRequest.retryable = false;
        partUploadRequest.tag = null;
        Logger.i(TAG, "uploadPartUrl: %s, uploadPartHeaders: %s, bodyMap: %s", partUrl, partHeaders.toString(), bodyMap.toString());
        Map<String, String> params = null;
        // The speedLimit parameter is passed to the call factory only for a positive limit;
        // otherwise params stays null.
        if (req.speedLimitKB > 0) {
            params = new HashMap<>();
            params.put("speedLimit", String.valueOf(req.speedLimitKB));
        }

        if (req.canceled) {
            Logger.e(TAG, "Task Is Canceled");
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 18;
            builder.errorMsg = "Task Is Canceled";
            if (partUrl != null) {
                builder.linkUrl = partUrl;
            }
            builder.preResolveIps = consistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(false, entity);
        }
        UploadCall.Factory<UploadRequest, UploadResponse> factory = UploadClientFactory.getUploadFactory();
        UploadCall<UploadResponse> call = factory.newCall(partUploadRequest, GalerieService.getInstance().getDns(), params);
        // While upload blocks, req.caller holds the live call, and clearCaller right after drops
        // it. uploadMode 2 marks an UploadCall, while the JSON steps set 1 for a QuickCall.
        req.caller = call;
        req.uploadMode = 2;
        // Turns the client's progress into bytes of this part with UploadReqUtils.multiplyDivide
        // over partLength. Only the growth since the part's last counted value is added to the
        // task total, and partStartTimes holds that counted value per part. A report fires when
        // growth exceeds 1% of uploadSize, or when the part reaches partLength with some growth.
        // Example: a 100,000,000-byte upload reports about every 1,000,000 bytes. The pipeline
        // type reports raw byte totals through reportPipelineProgress instead.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                long partProgress = UploadReqUtils.multiplyDivide(progress, total, partLength);
                Map<Integer, Long> partStartTimes = req.partStartTimes;
                if (partStartTimes.containsKey(partIndex)) {
                    long delta = partProgress - partStartTimes.get(partIndex);
                    if (delta > req.uploadSize / 100 || (partProgress == partLength && delta > 0)) {
                        partStartTimes.put(partIndex, partProgress);
                        long setProgress = req.addUploadedBytes(delta);
                        Logger.d(TAG, "set part:%d prepro:%d pretotal:%d ; nowpro:%d nowtotal:%d", partIndex, progress, total, partProgress, partLength);
                        if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                            reportPipelineProgress(setProgress, req);
                        } else {
                            reportProgress(setProgress, req.uploadSize, req, false);
                        }
                    }
                } else {
                    // With no entry yet, nothing has been counted for this part, so the whole
                    // partProgress is added. On a retry the old entry remains, so resent bytes
                    // below it add nothing, and only growth past the earlier mark counts.
                    if (partProgress > req.uploadSize / 100 || partProgress == partLength) {
                        partStartTimes.put(partIndex, partProgress);
                        long setProgress = req.addUploadedBytes(partProgress);
                        Logger.d(TAG, "set part:%d prepro:%d pretotal:%d ; nowpro:%d nowtotal:%d", partIndex, progress, total, partProgress, partLength);
                        if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                            reportPipelineProgress(setProgress, req);
                        } else {
                            reportProgress(setProgress, req.uploadSize, req, false);
                        }
                    }
                }
            }
        };

        UploadResponse response = call.upload(listener);
        req.clearCaller();
        // On status 424 the token is re-read from the service and kept only if it is non-empty and
        // different. This part still succeeds or fails on its body below. uploadInit and
        // uploadFile send the refreshed value as the AccessToken header for chunked requests.
        if (response.status == 424) {
            String newToken = GalerieService.getInstance().getGalerieInnerImpl().getAccessToken();
            if (!TextUtils.isEmpty(newToken) && !TextUtils.equals(req.accessTokenValue, newToken)) {
                Logger.i(TAG, "response code 424, fresh new token");
                req.accessTokenValue = newToken;
            }
        }
        String response_string = response.toString();
        String response_body_string = response.bodyString == null ? "" : response.bodyString;

        // An empty body counts as failure whatever the HTTP status, because the acknowledgement
        // can only come from the body.
        if (TextUtils.isEmpty(response_body_string)) {
            int failCode;
            String failMessage;
            if (response.reason instanceof IOException) {
                failCode = 7;
                failMessage = "Big File Part IOException";
            } else {
                failCode = 13;
                failMessage = "Big File Part Fail";
            }
            Logger.i(TAG, "uploadPart fail, response.body string null, partIndex:" + partIndex + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = failCode;
            builder.errorMsg = failMessage;
            builder.resCode = response.status;
            if (response.bodyString != null) {
                builder.resMsg = response.bodyString;
            }
            if (response.reason != null) {
                builder.exception = response.reason;
            }
            if (partUrl != null) {
                builder.linkUrl = partUrl;
            }
            builder.preResolveIps = consistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(false, entity);
        }
        try {
            int currentPart = -1;
            JSONObject responseBodyJson = new JSONObject(response_body_string);
            // Sign mode expects uploaded_part_num to equal partIndex. Otherwise the first entry of
            // uploaded_part_num_list must equal it. Example for part 3:
            // {"uploaded_part_num_list":[3,4]} passes, [2,3] fails with 16, and a missing list
            // fails the same way because the list is empty.
            if (req.isChunkedUpload || taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                currentPart = responseBodyJson.optInt("uploaded_part_num", -1);
                if (currentPart != partIndex) {
                    Logger.i(TAG, "uploadPart fail, part index error, partIndex:" + partIndex + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
                    UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                    builder.errorCode = 16;
                    builder.errorMsg = "Big File Part Fail";
                    builder.resCode = response.status;
                    if (response.bodyString != null) {
                        builder.resMsg = response.bodyString;
                    }
                    if (response.reason != null) {
                        builder.exception = response.reason;
                    }
                    if (partUrl != null) {
                        builder.linkUrl = partUrl;
                    }
                    builder.preResolveIps = consistentHashHeaders;

                    UploadErrorEntity entity = builder.build();
                    return new Pair<>(false, entity);
                }
            } else {
                JSONArray partNums = responseBodyJson.optJSONArray("uploaded_part_num_list");
                List<Integer> list = new ArrayList<>();
                for (int i = 0; partNums != null && i < partNums.length(); i++) {
                    list.add(partNums.optInt(i, -1));
                }
                if (list.size() <= 0 || list.get(0) != partIndex) {
                    Logger.i(TAG, "uploadPart fail, list error, partIndex:" + partIndex + "&& response is:" + response_string + "&& response body string is:" + response_body_string);

                    UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                    builder.errorCode = 16;
                    builder.errorMsg = "Big File Part Fail";
                    builder.resCode = response.status;
                    if (response.bodyString != null) {
                        builder.resMsg = response.bodyString;
                    }
                    if (response.reason != null) {
                        builder.exception = response.reason;
                    }
                    if (partUrl != null) {
                        builder.linkUrl = partUrl;
                    }
                    builder.preResolveIps = consistentHashHeaders;

                    UploadErrorEntity entity = builder.build();
                    return new Pair<>(false, entity);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "uploadPart.json error:" + e.getMessage() + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Big File Part JSONException";
            builder.resCode = response.status;
            if (response.bodyString != null) {
                builder.resMsg = response.bodyString;
            }
            builder.exception = e;
            if (partUrl != null) {
                builder.linkUrl = partUrl;
            }
            builder.preResolveIps = consistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(false, entity);
        }
        Logger.i(TAG, "uploadPart success, partIndex: %d", partIndex);
        return new Pair<>(true, defaultResult);
    }

    /**
     * Asks the server to join the uploaded parts and returns the final URL. Success gives (url,
     * entity with code 0, the HTTP code and the URL used). Failure gives (null, error): 8 for JSON
     * errors while building or parsing, 18 on cancel, 7 for IOException, 17 when the reply has no
     * URL. A successful non-pipeline upload ends with a forced progress report of the full size.
     */
    @NonNull
    public Pair<String, UploadErrorEntity> uploadComplete(@NonNull SyncUploadReq req) {
        QuickResponse response = null;
        String filePath = null;
        String response_string = "";
        String response_body_string = "";
        JSONObject bodyJson = new JSONObject();
        try {
            // Plain requests identify the upload by upload_sign (businessName). Chunked and video
            // requests use sign (uploadSignKey from uploadInit). Video types also attach extraJson
            // as a nested extra_params object.
            if (!req.isChunkedUpload && taskType != UploadFileConstant.UploadTaskType.VIDEO_UPLOAD && taskType != UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                bodyJson.put("upload_sign", req.businessName);
            } else {
                bodyJson.put("sign", req.uploadSignKey);
            }
            if (taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                JSONObject extraJson = req.extraJson;
                if (extraJson != null) {
                    bodyJson.put("extra_params", extraJson);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "onUploadComplete, JSONException: %s , return.", e.getMessage());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Big File Complete JSONException";
            builder.exception = e;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        String completeUrl;
        String originHost = UploadReqUtils.getBucketHost(req, req.uploadHost);
        String replaceHost = UploadReqUtils.getReplaceHost(UploadConfigManager.Holder.INSTANCE.replaceIpMap, originHost);
        Map<String, String> completeRequestHeaders = new HashMap<>();
        // These headers are fixed here; unlike uploadInit and uploadFile, req.headers is not
        // merged into this request.
        completeRequestHeaders.put("access-control-request-method", "POST");
        completeRequestHeaders.put("content-type", "application/json");
        HashMap<String, List<String>> completeResponseHeaders = null;
        if (shouldRetry(req.retryCount) && !TextUtils.equals(originHost, replaceHost)) {
            completeUrl = UploadReqUtils.getCompleteUrl(req, taskType);
            if (!TextUtils.isEmpty(replaceHost) && !TextUtils.isEmpty(originHost)) {
                List<String> replaceIpList = new ArrayList<>();
                replaceIpList.add(replaceHost);
                completeResponseHeaders = new HashMap<>(1);
                completeResponseHeaders.put(originHost, replaceIpList);
            }
        } else {
            completeUrl = UploadReqUtils.getCompleteUrl(req, taskType);
        }

        completeUrl = UploadReqUtils.replaceIpv6Host(UploadReqUtils.appendSdkParams(completeUrl, req), req);
        Logger.i(TAG, "uploadCompleteUrl: %s, uploadCompleteHeaders: %s, uploadCompleteBody: %s", completeUrl, completeRequestHeaders.toString(), bodyJson.toString());
        try {
            QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(completeUrl);
            requestBuilder.options.setPreResolveIps(completeResponseHeaders);
            UploadReqUtils.addHeaders(requestBuilder, completeRequestHeaders);
            requestBuilder.setStringBody(bodyJson.toString());
            QuickCall quickCall = new QuickCall(requestBuilder);

            if (req.canceled) {
                Logger.e(TAG, "Task Is Canceled");
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 18;
                builder.errorMsg = "Task Is Canceled";
                builder.linkUrl = completeUrl;
                builder.preResolveIps = completeResponseHeaders;

                UploadErrorEntity entity = builder.build();
                return new Pair<>(null, entity);
            }
            req.quickCall = quickCall;
            req.uploadMode = 1;
            Logger.i(TAG, "current call type is:" + req.uploadMode);
            // The break point is removed before the request is sent, so a complete that then fails
            // leaves no saved parts for a later run to skip.
            if (req.isNoRetry) {
                Logger.i(TAG, "upload complete remove md5:%s", req.cacheKey);
                BreakPointHelper.BreakPointHolder.INSTANCE.removeBreakPoint(req.cacheKey);
            }
            response = quickCall.execute(Response.class);

            Response httpResponse = response == null ? null : (Response) response.body;
            response_string = httpResponse != null ? httpResponse.toString() : "";
            if (httpResponse != null) {
                ResponseBody body = httpResponse.body();
                if (body != null) {
                    response_body_string = body.string();
                }
            }
            if (!TextUtils.isEmpty(response_body_string)) {
                JSONObject responseBodyJson = new JSONObject(response_body_string);
                String vid;
                // Chunked requests read url, video types read url and vid, and plain requests read
                // download_url. The chunked check comes first, so a chunked video request stores
                // an empty signToken.
                if (req.isChunkedUpload) {
                    filePath = responseBodyJson.optString("url", "");
                    vid = "";
                } else if (taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                    filePath = responseBodyJson.optString("url", "");
                    vid = responseBodyJson.optString("vid", "");
                } else {
                    filePath = responseBodyJson.optString("download_url", "");
                    vid = "";
                }
                if (taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                    req.signToken = vid;
                }
            }
            Logger.i(TAG, "onUploadComplete response string is: %s, response body string is: %s", response_string, response_body_string);
        } catch (JSONException e) {
            Logger.e(TAG, "splitUpload parse response throw JSON exception:" + e.getMessage() + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Big File Complete JSONException";
            builder.resCode = response == null ? 0 : response.raw.code();
            if (response == null) {
                builder.resMsg = "";
            } else {
                String message = response.raw.message();
                if (message != null) {
                    builder.resMsg = message;
                }
            }
            builder.exception = e;
            if (completeUrl != null) {
                builder.linkUrl = completeUrl;
            }
            builder.preResolveIps = completeResponseHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } catch (IOException e) {
            Logger.e(TAG, "uploadComplete throw IOException: " + e.getMessage() + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 7;
            builder.errorMsg = "Big File Complete IOException";
            builder.resCode = response == null ? 0 : response.raw.code();
            if (response == null) {
                builder.resMsg = "";
            } else {
                String message = response.raw.message();
                if (message != null) {
                    builder.resMsg = message;
                }
            }
            builder.exception = e;
            if (completeUrl != null) {
                builder.linkUrl = completeUrl;
            }
            builder.preResolveIps = completeResponseHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } finally {
            req.clearCaller();
        }

        // Reached on an empty body or a reply without the URL field. resMsg falls back to the raw
        // body when the HTTP message is empty, the same rule used by getEndPoint and getSignature.
        if (TextUtils.isEmpty(filePath)) {
            Logger.i(TAG, "onUploadComplete response no download url, " + "Big File Complete Fail" + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 17;
            builder.errorMsg = "Big File Complete Fail";
            builder.resCode = response == null ? 0 : response.raw.code();
            if (response == null) {
                builder.resMsg = "";
            } else if (TextUtils.isEmpty(response.raw.message())) {
                builder.resMsg = response_body_string;
            } else {
                String message = response.raw.message();
                if (message != null) {
                    builder.resMsg = message;
                }
            }
            builder.linkUrl = completeUrl;
            builder.preResolveIps = completeResponseHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        Logger.i(TAG, "onUploadComplete success.");
        // forceSend bypasses the total - 1 cap, so this is the report that reaches 100%. The
        // pipeline type is skipped, because it reports raw byte totals with no total.
        if (taskType != UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            reportProgress(req.uploadSize, req.uploadSize, req, true);
        }
        UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
        builder.errorCode = 0;
        builder.errorMsg = "Big File Complete Success";
        builder.resCode = response == null ? 0 : response.raw.code();
        builder.linkUrl = completeUrl;
        builder.preResolveIps = completeResponseHeaders;

        UploadErrorEntity entity = builder.build();
        return new Pair<>(filePath, entity);
    }

    public void reportPipelineProgress(long progressOrigin, @NonNull BaseUploadReq req) {
        if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            SyncUploadReq syncUploadReq = (SyncUploadReq) req;
            if (null != syncUploadReq.uploadOptions) {
                Logger.d(TAG, "pipeline callback progress: %d", progressOrigin);
                syncUploadReq.uploadOptions.onProgress(progressOrigin, 0, syncUploadReq);
            }
        }
    }

    public boolean shouldRetry(int retryCount) {
        return IpControl.IpControlHolder.INSTANCE.isReplaceIpAvailable(retryCount);
    }

    /**
     * Opens a split upload and, on success, goes straight on, returning the result of uploadBody
     * or, for VIDEO_PIPELINE_UPLOAD, getPipelineEndpoint. Chunked and video requests get a sign
     * that is stored in req.uploadSignKey for the parts and complete. Other requests need
     * "success": true. On failure it returns (null, error): 8 for JSON, 18 on cancel, 7 for
     * IOException, 15 when neither a sign nor success came back.
     */
    @NonNull
    public Pair<String, UploadErrorEntity> uploadInit(@NonNull SyncUploadReq req) {
        String filePath = req.filePath;
        String response_string = "";
        String response_body_string = "";
        QuickResponse response = null;
        String currentUploadId = "";

        boolean isRequestSuccess = false;

        String initBucket = UploadReqUtils.getBucketHost(req, req.uploadHost);
        String initUrl;

        // Headers from req.headers are copied over the defaults, so they can replace the
        // content-type or access-control headers.
        Map<String, String> responseHeaders = req.headers;
        JSONObject bodyJson = new JSONObject();
        try {
            // Chunked requests send bucket_tag and their own media type. Video types send sign and
            // create_media with a fixed video/mp4 content type, and the pipeline type adds
            // huge_part when re-splitting is configured, plus boost_handling_type. Plain requests
            // send upload_sign and the media type.
            if (req.isChunkedUpload) {
                bodyJson.put("bucket_tag", req.bucketTag);
                bodyJson.put("content_type", req.mediaType);
            } else if (taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                bodyJson.put("sign", req.businessName);
                bodyJson.put("create_media", "true");
                bodyJson.put("content_type", "video/mp4");
                if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                    if (UploadConfigManager.Holder.INSTANCE.pipelineReSplit) {
                        bodyJson.put("huge_part", true);
                    }
                    bodyJson.put("boost_handling_type", "1");
                }
            } else {
                bodyJson.put("upload_sign", req.businessName);
                bodyJson.put("content_type", req.mediaType);
            }
            // A given fileName is always sent. Without one, the last path segment is sent, except
            // for the pipeline type, which then sends no file_name.
            if (!TextUtils.isEmpty(req.fileName)) {
                bodyJson.put("file_name", req.fileName);
            } else if (taskType != UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                bodyJson.put("file_name", filePath.substring(filePath.lastIndexOf("/") + 1));
            }
            Pair<String, String> pair = UploadReqUtils.getUrlSign(req, taskType);
            if (pair != null) {
                bodyJson.put(pair.first, pair.second);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "splitUpload JsonException: %s , return", e.getMessage());
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Big File Init JSONException";
            builder.exception = e;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }
        if (!UploadReqUtils.isAllowCustomHeaderAndBody(null)) {
            // the custom body is null here, so this path ends in a NullPointerException
            new JSONObject();
            throw null;
        }

        // The JSON content-type header is left out for both video types, and chunked requests add
        // the current AccessToken. Entries from req.headers are copied afterwards and win on equal
        // keys.
        Map<String, String> headers = new HashMap<>();
        headers.put("access-control-request-method", "POST");
        if (taskType != UploadFileConstant.UploadTaskType.VIDEO_UPLOAD && taskType != UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            headers.put("content-type", "application/json");
        }
        if (req.isChunkedUpload) {
            headers.put("AccessToken", req.accessTokenValue);
        }

        if (responseHeaders != null && !responseHeaders.isEmpty()) {
            Iterator<String> iterator = responseHeaders.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                headers.put(key, responseHeaders.get(key));
            }
        }
        String pathUrl;
        // Ordinals 2 and 3 use the video init path. Other types use the v2 path when chunked and
        // the cos_large_file path otherwise.
        switch (taskType.ordinal()) {
            case 2:
            case 3:
                pathUrl = "/api/galerie/large_file/v1/video/upload_init";
                break;
            default:
                if (req.isChunkedUpload) {
                    pathUrl = "/api/galerie/large_file/v2/upload_init";
                } else {
                    pathUrl = "/api/galerie/cos_large_file/upload_init";
                }
                break;
        }
        // HTTPS to the bucket host, unless the host names its own scheme. Any replacement host
        // travels only as a pre-resolved IP list.
        initUrl = UploadReqUtils.hostUrl(UploadReqUtils.getBucketHost(req, req.uploadHost)) + pathUrl;
        String replaceHost = UploadReqUtils.getReplaceHost(UploadConfigManager.Holder.INSTANCE.replaceIpMap, initBucket);
        HashMap<String, List<String>> consistentHashHeaders = null;
        // All four conditions must hold for a pre-resolve map. For example, on a first attempt
        // that IpControl does not cover, or with a host that maps to itself, the map stays null.
        if (shouldRetry(req.retryCount) && !TextUtils.equals(initBucket, replaceHost)
                && !TextUtils.isEmpty(replaceHost) && !TextUtils.isEmpty(initBucket)) {
            List<String> replaceIpList = new ArrayList<>();
            replaceIpList.add(replaceHost);
            consistentHashHeaders = new HashMap<>(1);
            consistentHashHeaders.put(initBucket, replaceIpList);
        }

        initUrl = UploadReqUtils.replaceIpv6Host(UploadReqUtils.appendSdkParams(initUrl, req), req);
        Logger.i(TAG, "uploadInitUrl: %s, uploadInitBody: %s, uploadInitHeaders: %s", initUrl, bodyJson.toString(), headers.toString());
        try {
            QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(initUrl);
            requestBuilder.options.setPreResolveIps(consistentHashHeaders);
            UploadReqUtils.addHeaders(requestBuilder, headers);
            requestBuilder.setStringBody(bodyJson.toString());
            QuickCall quickCall = new QuickCall(requestBuilder);

            if (req.canceled) {
                UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
                builder.errorCode = 18;
                builder.errorMsg = "Task Is Canceled";
                builder.linkUrl = initUrl;
                builder.preResolveIps = consistentHashHeaders;

                UploadErrorEntity entity = builder.build();
                return new Pair<>(null, entity);
            }
            req.quickCall = quickCall;
            req.uploadMode = 1;
            Logger.i(TAG, "current call type is:" + req.uploadMode);
            response = quickCall.execute(Response.class);

            Response httpResponse = response == null ? null : (Response) response.body;
            response_string = httpResponse != null ? httpResponse.toString() : "";
            if (httpResponse != null) {
                ResponseBody body = httpResponse.body();
                if (body != null) {
                    response_body_string = body.string();
                }
            }

            Logger.i(TAG, "splitInit response string: %s, response body string: %s", response_string, response_body_string);
            if (!TextUtils.isEmpty(response_body_string)) {
                JSONObject responseBodyJson = new JSONObject(response_body_string);
                // Sign mode reads sign and ignores any success flag. The other mode reads only
                // success, so currentUploadId stays empty there.
                if (req.isChunkedUpload || taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
                    currentUploadId = responseBodyJson.optString("sign", "");
                    req.uploadSignKey = currentUploadId;
                } else {
                    isRequestSuccess = responseBodyJson.optBoolean("success", false);
                }
            }
        } catch (JSONException e) {
            Logger.e(TAG, "splitInit parse response throw JSON exception: " + e.getMessage() + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "Big File Init JSONException";
            builder.resCode = response == null ? 0 : response.raw.code();
            if (response == null) {
                builder.resMsg = "";
            } else {
                String message = response.raw.message();
                if (message != null) {
                    builder.resMsg = message;
                }
            }
            builder.exception = e;
            if (initUrl != null) {
                builder.linkUrl = initUrl;
            }
            builder.preResolveIps = consistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);

        } catch (IOException e) {
            Logger.e(TAG, "uploadInit throw IOException:" + e.getMessage() + "&& response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 7;
            builder.errorMsg = "Big File Init IOException";
            builder.resCode = response == null ? 0 : response.raw.code();
            if (response == null) {
                builder.resMsg = "";
            } else {
                String message = response.raw.message();
                if (message != null) {
                    builder.resMsg = message;
                }
            }
            builder.exception = e;
            if (initUrl != null) {
                builder.linkUrl = initUrl;
            }
            builder.preResolveIps = consistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        } finally {
            req.clearCaller();
        }

        // Either value is enough to pass. A chunked reply {"sign":"k"} passes with k stored, and a
        // plain reply {"success":true} passes with no sign. A plain reply with "success": false
        // fails with 15.
        if (!isRequestSuccess && TextUtils.isEmpty(currentUploadId)) {
            Logger.i(TAG, "splitInit response fail && response is:" + response_string + "&& response body string is:" + response_body_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 15;
            builder.errorMsg = "Big File Init Fail";
            builder.resCode = response == null ? 0 : response.raw.code();
            if (response == null) {
                builder.resMsg = "";
            } else {
                String message = TextUtils.isEmpty(response.raw.message()) ? response_body_string : response.raw.message();
                if (message != null) {
                    builder.resMsg = message;
                }
            }
            builder.linkUrl = initUrl;
            builder.preResolveIps = consistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        // For isNoRetry requests the break-point state is reset for the fresh upload: a new sign
        // and sign time, no parts done, an empty part set, plus the file size and modification
        // time. With partNum reset to 0, uploadBody's isDirect skip passes over no part.
        if (req.isNoRetry) {
            Logger.i(TAG, "upload init breakPoint :%s", req.cacheKey);
            UploadPartState currentState = req.partInfo;
            if (!TextUtils.isEmpty(req.uploadHost)) {
                currentState.uploadHost = req.uploadHost;
            }
            currentState.signId = req.uploadSignKey;
            currentState.signTime = System.currentTimeMillis();
            currentState.isParallel = false;
            currentState.partNum = 0;
            currentState.partSet = new CopyOnWriteArraySet<>();
            currentState.fileSize = req.uploadSize;
            currentState.lastModified = new File(req.filePath).lastModified();
        }
        Logger.i(TAG, "upload init success");

        // The pipeline type never enters uploadBody from here, so its parts, if any, are sent by
        // whatever getPipelineEndpoint does.
        if (taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            return getPipelineEndpoint(req);
        } else {
            return uploadBody(req);
        }
    }

    /**
     * Uploads the whole file in one multipart request from filePath. Success gives (url, entity
     * with code 0, the HTTP status and the URL). Failure gives (null, error): 18 on cancel, 8 for
     * bad JSON, 7 or 13 when no URL came back (7 when the failure reason is an IOException).
     * Progress is the client's value rescaled onto uploadSize, and a forced full report follows
     * success.
     */
    @NonNull
    public Pair<String, UploadErrorEntity> uploadFile(@NonNull final SyncUploadReq req) {
        String filePath;
        String response_string;
        String response_body_string;
        String uploadUrl;
        Map<String, String> uploadHeaders;
        HashMap<String, List<String>> currentConsistentHashHeaders = null;
        uploadHeaders = new HashMap<>();

        // The fixed multipart content type is set first, so an entry from req.headers with the
        // same key replaces it.
        uploadHeaders.put("Content-Type", "multipart/form-data; boundary=---011000010111000001101001");
        Map<String, String> responseHeaders = req.headers;
        if (responseHeaders != null && !responseHeaders.isEmpty()) {
            for (String key : responseHeaders.keySet()) {
                uploadHeaders.put(key, responseHeaders.get(key));
            }
        }
        Map<String, String> uploadBodyMap = new HashMap<>(); // 非file类型参数

        Pair<String, String> pair = UploadReqUtils.getUrlSign(req, taskType);
        if (pair != null) {
            uploadBodyMap.put(pair.first, pair.second);
        }

        if (!UploadReqUtils.isAllowCustomHeaderAndBody(null)) {
            // the custom body is null here, so this path ends in a NullPointerException
            new JSONObject();
            throw null;
        }
        // Chunked requests identify themselves by bucket_tag and the AccessToken header. Others
        // send sign from businessName. Video types add create_media, and extra_params as JSON text
        // because the form values are strings.
        if (req.isChunkedUpload) {
            uploadBodyMap.put("bucket_tag", req.bucketTag);
            uploadHeaders.put("AccessToken", req.accessTokenValue);
        } else {
            uploadBodyMap.put("sign", req.businessName);
        }
        if (taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || taskType == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD) {
            uploadBodyMap.put("create_media", "true");
            JSONObject extraJson = req.extraJson;
            if (null != extraJson) {
                uploadBodyMap.put("extra_params", extraJson.toString());
            }
        }
        uploadUrl = UploadReqUtils.getUploadUrl(req, taskType);
        String originUrl = UploadReqUtils.getBucketHost(req, req.uploadHost);
        String replaceUrl = UploadReqUtils.getReplaceHost(UploadConfigManager.Holder.INSTANCE.replaceIpMap, originUrl);
        // This is the same rule as uploadInit: the replacement travels only as the pre-resolved
        // entry for the original host. It applies only on retries that IpControl allows and when
        // the replacement is a different non-empty value.
        if (shouldRetry(req.retryCount) && !TextUtils.equals(replaceUrl, originUrl)
                && !TextUtils.isEmpty(replaceUrl) && !TextUtils.isEmpty(originUrl)) {
            List<String> replaceIpList = new ArrayList<>();
            replaceIpList.add(replaceUrl);
            currentConsistentHashHeaders = new HashMap<>(1);
            currentConsistentHashHeaders.put(originUrl, replaceIpList);
        }

        uploadUrl = UploadReqUtils.replaceIpv6Host(UploadReqUtils.appendSdkParams(uploadUrl, req), req);

        String token = UploadReqUtils.getAntiToken(req, uploadUrl);
        if (!TextUtils.isEmpty(token)) {
            uploadHeaders.put("anti-token", token);
        }
        uploadHeaders.put("User-Agent", UploadReqUtils.getUaInfo());

        String localPath = req.filePath;
        if (!TextUtils.isEmpty(req.fileName)) {
            uploadBodyMap.put("filename", req.fileName);
        } else {
            uploadBodyMap.put("filename", localPath.substring(localPath.lastIndexOf("/") + 1));
        }
        Logger.i(TAG, "uploadUrl: %s, uploadHeaders:%s, uploadBodyMap:%s", uploadUrl, uploadHeaders, uploadBodyMap);

        Map<String, String> fileRequestHeaders = new HashMap<>();
        Map<String, String> fileRequestBodyMaps = new HashMap<>();
        String fileMediaType = req.mediaType;
        fileRequestHeaders.clear();
        fileRequestHeaders.putAll(uploadHeaders);
        fileRequestBodyMaps.clear();
        fileRequestBodyMaps.putAll(uploadBodyMap);
        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.url = uploadUrl;
        uploadRequest.filePath = localPath;
        uploadRequest.bytes = null;
        uploadRequest.formName = "file";
        uploadRequest.fileName = localPath;
        uploadRequest.mimeType = fileMediaType;
        uploadRequest.extraHeaders.putAll(fileRequestHeaders);
        uploadRequest.formParams.putAll(fileRequestBodyMaps);
        uploadRequest.partConfig = null;
        uploadRequest.preResolveIps = currentConsistentHashHeaders;
        uploadRequest.retryable = false;
        uploadRequest.tag = null;
        Map<String, String> params = null;
        if (req.speedLimitKB > 0) {
            params = new HashMap<>();
            params.put("speedLimit", String.valueOf(req.speedLimitKB));
        }
        UploadCall.Factory<UploadRequest, UploadResponse> factory = UploadClientFactory.getUploadFactory();
        UploadCall<UploadResponse> call = factory.newCall(uploadRequest, GalerieService.getInstance().getDns(), params);
        // The call object is created before the cancel check. On cancel it is dropped without
        // being stored in req.caller or started.
        if (req.canceled) {
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 18;
            builder.errorMsg = "Task Is Canceled";
            if (uploadUrl != null) {
                builder.linkUrl = uploadUrl;
            }
            builder.preResolveIps = currentConsistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }
        req.caller = call;
        req.uploadMode = 2;
        Logger.i(TAG, "current call type is:" + req.uploadMode);
        // Each callback is rescaled onto uploadSize and passed on unthrottled. reportProgress then
        // drops backward values and caps non-forced reports at uploadSize - 1.
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                long realProgress = UploadReqUtils.multiplyDivide(progress, total, req.uploadSize);
                Logger.d(TAG, "upload file origin progress/total: " + progress + "/" + total + " realCallback progress/total: " + realProgress + "/" + req.uploadSize);
                reportProgress(realProgress, req.uploadSize, req, false);
            }
        };

        UploadResponse response = call.upload(listener);
        req.clearCaller();
        // As in uploadPart, a changed non-empty token is kept for later requests. This response is
        // still judged on its body below.
        if (response.status == 424) {
            String newToken = GalerieService.getInstance().getGalerieInnerImpl().getAccessToken();
            if (!TextUtils.isEmpty(newToken) && !TextUtils.equals(req.accessTokenValue, newToken)) {
                Logger.i(TAG, "response code 424, fresh new token");
                req.accessTokenValue = newToken;
            }
        }
        response_string = response.toString();
        response_body_string = response.bodyString == null ? "" : response.bodyString;
        Logger.i(TAG, "get upload response string is: %s, get upload response body string is%s", response_string, response_body_string);

        try {
            if (!TextUtils.isEmpty(response_body_string)) {
                JSONObject responseBodyJson = new JSONObject(response_body_string);
                // optString without a default gives "" when url is missing, which leads to the
                // failure branch below. Only VIDEO_UPLOAD stores vid here; the pipeline type does
                // not.
                filePath = responseBodyJson.optString("url");
                if (taskType == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD) {
                    req.signToken = responseBodyJson.optString("vid");
                }
            } else {
                filePath = "";
            }

        } catch (JSONException e) {
            Logger.e(TAG, "File JsonException: " + e.getMessage() + "&& response string is:" + response_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = 8;
            builder.errorMsg = "File JSONException";
            builder.resCode = response.status;
            if (response.bodyString != null) {
                builder.resMsg = response.bodyString;
            }
            builder.exception = e;
            if (uploadUrl != null) {
                builder.linkUrl = uploadUrl;
            }
            builder.preResolveIps = currentConsistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        // An empty URL is a failure whatever the status. The error keeps the body as resMsg and
        // the client's failure reason, if any, as the exception.
        if (TextUtils.isEmpty(filePath)) {
            int failCode;
            String failMessage;
            if (response.reason instanceof IOException) {
                failCode = 7;
                failMessage = "File IOException";
            } else {
                failCode = 13;
                failMessage = "File Fail";
            }
            Logger.i(TAG, "upload responseBody url is null" + " && response string is:" + response_string);
            UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
            builder.errorCode = failCode;
            builder.errorMsg = failMessage;
            builder.resCode = response.status;
            if (response.bodyString != null) {
                builder.resMsg = response.bodyString;
            }
            if (response.reason != null) {
                builder.exception = response.reason;
            }
            if (uploadUrl != null) {
                builder.linkUrl = uploadUrl;
            }
            builder.preResolveIps = currentConsistentHashHeaders;

            UploadErrorEntity entity = builder.build();
            return new Pair<>(null, entity);
        }

        // A forced report of the full size, so the listener sees 100% only after the server has
        // returned a URL.
        reportProgress(req.uploadSize, req.uploadSize, req, true);
        UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
        builder.errorCode = 0;
        builder.errorMsg = "File Upload Success";
        builder.resCode = response.status;
        if (response.reason != null) {
            builder.exception = response.reason;
        }
        if (uploadUrl != null) {
            builder.linkUrl = uploadUrl;
        }
        builder.preResolveIps = currentConsistentHashHeaders;

        UploadErrorEntity entity = builder.build();
        return new Pair<>(filePath, entity);
    }

}
