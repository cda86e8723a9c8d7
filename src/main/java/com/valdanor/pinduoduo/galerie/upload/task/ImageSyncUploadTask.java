/*
 * Uploads one image file in a single blocking call and returns a pair holding either the parsed
 * image result or an error entity. upload first gets a signature unless the request is chunked. It
 * then builds headers and form fields, picks the URL, optionally pins the host to a replacement
 * IP, and runs the call from the shared upload client factory. Finally it turns the JSON body into
 * an ImageUploadResponse, or into an error entity with a numeric code. The request object is
 * mutated along the way: businessName, caller, uploadMode, accessTokenValue and the EXIF-related
 * flags are written back to it.
 */
package com.valdanor.pinduoduo.galerie.upload.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.upload.entity.ImageUploadResponse;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.galerie.upload.UploadReqUtils;
import com.valdanor.pinduoduo.upload.UploadClientFactory;
import com.valdanor.pinduoduo.upload.request.UploadRequest;
import com.valdanor.pinduoduo.upload.request.UploadResponse;
import com.valdanor.pinduoduo.upload.call.UploadCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSyncUploadTask extends BaseUploadTask {

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first touched, and the private
     * constructor leaves it as the only instance.
     */
    public static class InstanceHolder {
        public static final ImageSyncUploadTask INSTANCE = new ImageSyncUploadTask();
    }

    private ImageSyncUploadTask() {
        // taskType is read later by getUrlSign and getUploadUrl to choose the image-specific
        // signing and endpoint.
        this.taskType = UploadFileConstant.UploadTaskType.IMAGE_UPLOAD;
    }

    @NonNull
    public final Pair<ImageUploadResponse, UploadErrorEntity> upload(@NonNull SimpleUploadReq simpleUploadReq) {

        // Chunked requests carry an access token and bucket tag instead, so only non-chunked
        // uploads need a signature; an empty signature ends the upload at once with the signature
        // step's error.
        if (!simpleUploadReq.isChunkedUpload) {
            Pair<String, UploadErrorEntity> tokenPair = this.getSignature(simpleUploadReq);
            if (TextUtils.isEmpty(tokenPair.first)) {
                return new Pair<>(null, tokenPair.second);
            }
            // The signature is kept in businessName and sent below as the upload_sign form field.
            simpleUploadReq.businessName = tokenPair.first;
        }

        String filePath = simpleUploadReq.filePath;
        String mimeType = simpleUploadReq.mediaType;
        // The bucket host is kept separately because it is the key used both for the IP
        // replacement lookup and for the pre-resolve map.
        String observedHost = UploadReqUtils.getBucketHost(simpleUploadReq, simpleUploadReq.uploadHost);
        Map<String, String> customHeaders = simpleUploadReq.headers;

        String contentType = "multipart/form-data; boundary=---011000010111000001101001";
        Map<String, String> uploadHeaders = new HashMap<>();
        // Content-Type is put first, so a caller header with the same key replaces it, since later
        // puts win.
        uploadHeaders.put("Content-Type", contentType);
        if (customHeaders != null && !customHeaders.isEmpty()) {
            for (String key : customHeaders.keySet()) {
                uploadHeaders.put(key, customHeaders.get(key));
            }
        }

        Map<String, String> uploadBodyMap = new HashMap<>();


        // getUrlSign may return null, in which case no signing field is added; otherwise its pair
        // becomes one form field name and value.
        Pair<String, String> sign = UploadReqUtils.getUrlSign(simpleUploadReq, this.taskType);
        if (sign != null) {
            uploadBodyMap.put(sign.first, sign.second);
        }


        String uniqueId = null;


        if (!CommandCommands.isEmpty(uniqueId)) {
            JSONObject jsonObject = new JSONObject();

            throw new NullPointerException();

        }

        // The two modes authenticate differently: chunked sends AccessToken as a header and
        // bucket_tag as a field, while single-shot sends only the upload_sign field.
        if (simpleUploadReq.isChunkedUpload) {
            uploadHeaders.put("AccessToken", simpleUploadReq.accessTokenValue);
            uploadBodyMap.put("bucket_tag", simpleUploadReq.bucketTag);
        } else {
            uploadBodyMap.put("upload_sign", simpleUploadReq.businessName);
        }

        /** 是否返回width和height */
        boolean returnExtraInfo = false;
        // Sent as the string "false", so the server is asked not to return width and height.
        uploadBodyMap.put("url_width_height", String.valueOf(returnExtraInfo));
        // Only the key sets are logged, so token and signature values stay out of the log.
        Logger.i("Galerie.Upload.UploadImageTask", "ImageUpload BodyMap : %s", uploadBodyMap.keySet());

        String urlPattern = UploadReqUtils.getUploadUrl(simpleUploadReq, this.taskType);

        UploadConfigManager uploadConfigManager = UploadConfigManager.Holder.INSTANCE;

        String ip = UploadReqUtils.getReplaceHost(uploadConfigManager.replaceIpMap, observedHost);


        // 可重试且替换 ip 与 host 不同、两者都不为空时，把 host 预解析到该 ip
        HashMap<String, List<String>> resolvedIps = null;
        // Pinning happens only when a retry is allowed and the configured replacement is a real,
        // different, non-empty address; for example, if host H maps to address A, the map becomes
        // {H: [A]} and the connection for H goes to A.
        if (shouldRetry(simpleUploadReq.retryCount)
                && !TextUtils.equals(ip, observedHost)
                && !TextUtils.isEmpty(ip)
                && !TextUtils.isEmpty(observedHost)) {
            List<String> resolvedIpList = new ArrayList<>();
            resolvedIpList.add(ip);
            resolvedIps = new HashMap<>(1);
            resolvedIps.put(observedHost, resolvedIpList);
        }


        // SDK parameters are appended before the IPv6 host rewrite, and the anti-token is computed
        // from the final URL, so that order must be kept.
        String uploadUrl = UploadReqUtils.appendSdkParams(urlPattern, simpleUploadReq);
        uploadUrl = UploadReqUtils.replaceIpv6Host(uploadUrl, simpleUploadReq);

        String antiToken = UploadReqUtils.getAntiToken(simpleUploadReq, uploadUrl);
        if (!TextUtils.isEmpty(antiToken)) {
            uploadHeaders.put("anti-token", antiToken);
        }
        uploadHeaders.put("User-Agent", UploadReqUtils.getUaInfo());


        Logger.i("Galerie.Upload.UploadImageTask", "Image uploadUrl: %s, uploadHeaders: %s", uploadUrl, uploadHeaders.keySet());



        UploadResponse wooResponse;
        // The call gets fresh copies of the header and field maps, so the request's own maps are
        // filled independently of uploadHeaders and uploadBodyMap.
        Map<String, String> headersCopy = new HashMap<>();
        Map<String, String> bodyMapCopy = new HashMap<>();

        headersCopy.clear();
        headersCopy.putAll(uploadHeaders);

        bodyMapCopy.clear();
        bodyMapCopy.putAll(uploadBodyMap);

        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.url = uploadUrl;
        uploadRequest.filePath = filePath;
        uploadRequest.bytes = null;
        // The file goes in the multipart part named "image", and the file path doubles as its file
        // name.
        uploadRequest.formName = "image";
        uploadRequest.fileName = filePath;
        uploadRequest.mimeType = mimeType;
        uploadRequest.extraHeaders.putAll(headersCopy);
        uploadRequest.formParams.putAll(bodyMapCopy);
        uploadRequest.partConfig = null;
        uploadRequest.preResolveIps = resolvedIps;
        uploadRequest.retryable = false;
        uploadRequest.tag = null;

        Map<String, String> params = new HashMap<>();
        // A limit of zero or less means no limit and passes null params; for example, 512 is sent
        // as speedLimit "512".
        if (simpleUploadReq.speedLimitKB <= 0L) {
            params = null;
        } else {
            params.put("speedLimit", String.valueOf(simpleUploadReq.speedLimitKB));
        }
        UploadCall.Factory<UploadRequest, UploadResponse> callFactory = UploadClientFactory.getUploadFactory();
        Dns dns = GalerieService.getInstance().getDns();

        UploadCall<UploadResponse> caller = callFactory.newCall(uploadRequest, dns, params);

        // The caller is stored on the request before the cancel check, so the call is reachable
        // through the request while the upload runs; clearCaller detaches it once upload returns.
        simpleUploadReq.caller = caller;
        simpleUploadReq.uploadMode = 2;
        Logger.i("Galerie.Upload.UploadImageTask", "current call type is:" + simpleUploadReq.uploadMode + " current taskCanceled is:" + simpleUploadReq.canceled);
        // A request already marked canceled returns error 18 with the URL and pin map, and no
        // bytes are sent.
        if (simpleUploadReq.canceled) {
            Logger.e("Galerie.Upload.UploadImageTask", "Task Is Canceled");
            UploadErrorEntity.Builder cancelErrorBuilder = new UploadErrorEntity.Builder()
                    .setErrorCode(18)
                    .setErrorMsg("Task Is Canceled");
            if (uploadUrl != null) {
                cancelErrorBuilder = cancelErrorBuilder.setLinkUrl(uploadUrl);
            }
            cancelErrorBuilder = cancelErrorBuilder.setPreResolveIps(resolvedIps);
            return new Pair<>(null, cancelErrorBuilder.build());
        }
        ImageProgressListener imageProgressListener = new ImageProgressListener(this, simpleUploadReq);
        wooResponse = caller.upload(imageProgressListener);
        simpleUploadReq.clearCaller();

        // On status 424 the request takes the service's newest access token if it differs; a later
        // upload of this chunked request then sends it in the AccessToken header. The response
        // below is still handled as usual.
        if (wooResponse.status == 424) {

            String latestToken = GalerieService.getInstance().getGalerieInnerImpl().getAccessToken();
            if (!TextUtils.isEmpty(latestToken) && !TextUtils.equals(simpleUploadReq.accessTokenValue, latestToken)) {
                Logger.i("Galerie.Upload.UploadImageTask", "response code 424, fresh new token");
                simpleUploadReq.accessTokenValue = latestToken;
            }
        }

        int status = wooResponse.status;
        String responseString = wooResponse.toString();
        // A null body is treated as empty, which skips parsing and falls into the empty-url
        // failure path below.
        String responseStr = wooResponse.bodyString == null ? "" : wooResponse.bodyString;
        Logger.i("Galerie.Upload.UploadImageTask", "get image upload response string is: %s, response body string is: %s", responseString, responseStr);

        try {
            ImageUploadResponse imageUploadResponse = null;
            String id = "";

            if (!TextUtils.isEmpty(responseStr)) {
                JSONObject jsonObject = new JSONObject(responseStr);
                String url;
                long width;
                long height;
                String eTag;
                long size = 0;
                String processed_url = "";
                long processed_size = 0;
                long processed_width = 0;
                long processed_height = 0;

                // Chunked responses nest dimensions, etag and size under image_info, and list
                // processed variants; only the first processed_urls entry is read. Its text is
                // parsed again as an object, e.g. [{"url":"p","image_info":{"size":10}}] gives
                // processed_url "p" and processed_size 10. Missing objects yield 0 or "".
                if(simpleUploadReq.isChunkedUpload) {
                    url = jsonObject.optString("url");
                    JSONObject imageInfo = jsonObject.optJSONObject("image_info");
                    width = imageInfo == null ? 0 : imageInfo.optLong("width");
                    height = imageInfo == null ? 0 : imageInfo.optLong("height");
                    eTag = imageInfo == null ? "" : imageInfo.optString("etag");
                    size = imageInfo == null ? 0 : imageInfo.optLong("size");

                    JSONArray jsonArray = jsonObject.optJSONArray("processed_urls");

                    if (jsonArray != null && jsonArray.length() != 0) {
                        JSONObject processedUrlsObject = null;
                        processedUrlsObject = new JSONObject(jsonArray.getString(0));
                        processed_url = processedUrlsObject.optString("url", "");
                        JSONObject processedImageInfo = processedUrlsObject.optJSONObject("image_info");
                        processed_size = processedImageInfo == null ? 0 : processedImageInfo.optLong("size");
                        processed_width = processedImageInfo == null ? 0 : processedImageInfo.optLong("width");
                        processed_height = processedImageInfo == null ? 0 : processedImageInfo.optLong("height");
                    }
                } else {
                    // Single-shot responses are flat, and only the processed URL is kept beyond
                    // the basic fields.
                    width = jsonObject.optLong("width");
                    height = jsonObject.optLong("height");
                    eTag = jsonObject.optString("etag");
                    url = jsonObject.optString("url");
                    processed_url = jsonObject.optString("processed_url");
                }
                ImageUploadResponse.Builder builder = new ImageUploadResponse.Builder()
                        .setUrl(url)
                        .setWidth(width)
                        .setHeight(height)
                        .setETag(eTag);

                if (simpleUploadReq.isChunkedUpload) {
                    builder.setSize(size)
                            .setProcessedSize(processed_size)
                            .setProcessedWidth(processed_width)
                            .setProcessedHeight(processed_height)
                            .setProcessedUrl(processed_url);
                } else {
                    builder.setProcessedUrl(processed_url);
                }

                imageUploadResponse = builder.build();
                // Success is decided only by a non-empty url, whatever the HTTP status; an empty
                // url, even with a parsed builder, is a failure.
                id = url;

            }
            if (TextUtils.isEmpty(id)) {
                // The default failure is 13; when the transport reported an IOException it becomes
                // 7, so callers can tell network errors from a bad response.
                int errorCode = 13;
                String errorMsg = "Image Fail";
                if (wooResponse.reason instanceof IOException) {
                    errorCode = 7;
                    errorMsg = "Image IOException";
                }
                Logger.i("Galerie.Upload.UploadImageTask", "ImageUpload responseBody url is null && response string is:" + responseString);
                UploadErrorEntity.Builder uploadErrorBuilder = new UploadErrorEntity.Builder()
                        .setErrorCode(errorCode)
                        .setErrorMsg(errorMsg);
                uploadErrorBuilder = uploadErrorBuilder.setResCode(status);
                if (wooResponse.bodyString != null) {
                    uploadErrorBuilder = uploadErrorBuilder.setResMsg(wooResponse.bodyString);
                }
                if (wooResponse.reason != null) {
                    uploadErrorBuilder = uploadErrorBuilder.setException(wooResponse.reason);
                }
                if (uploadUrl != null) {
                    uploadErrorBuilder = uploadErrorBuilder.setLinkUrl(uploadUrl);
                }
                uploadErrorBuilder = uploadErrorBuilder.setPreResolveIps(resolvedIps);
                return new Pair<>(null, uploadErrorBuilder.build());
            } else {
                // When EXIF checking is on, the configured exclude_exif key list is passed to the
                // sensitive-EXIF scan. Any non-null result marks the request high priority, and a
                // non-empty one also sets isCompressed and stores the map's text in uploadToken.
                if (uploadConfigManager.uploadCheckExif) {
                    List<String> wooDefaultExifKeys = new ArrayList<>();
                    Map<String, List<String>> excludeExifMap = uploadConfigManager.excludeExifMap;
                    if (excludeExifMap != null) {
                        wooDefaultExifKeys = excludeExifMap.get("exclude_exif");
                    }
                    Map<String, String> exif = UploadReqUtils.getSensitiveExif(simpleUploadReq.filePath, wooDefaultExifKeys);
                    if (exif != null) {
                        simpleUploadReq.isHighPriority = true;
                        if (exif.size() > 0) {
                            simpleUploadReq.isCompressed = true;
                            String exifStr = exif.toString();
                            Logger.i("Galerie.Upload.UploadImageTask", "sensitive exifStr:%s", new Object[]{exifStr});
                            simpleUploadReq.uploadToken = exifStr;
                        }
                    }
                }

                // Progress is forced to 100% (uploadSize of uploadSize, final flag true) before
                // success is returned, so listeners see completion even if the last callback was
                // short.
                reportProgress(simpleUploadReq.uploadSize, simpleUploadReq.uploadSize, simpleUploadReq, true);

                // Success also returns an error entity, with code 0, so callers always get the
                // status, URL and pin map.
                UploadErrorEntity.Builder successBuilder = new UploadErrorEntity.Builder()
                        .setErrorCode(0)
                        .setErrorMsg("Image Upload Success")
                        .setResCode(status);
                if (uploadUrl != null) {
                    successBuilder = successBuilder.setLinkUrl(uploadUrl);
                }
                successBuilder = successBuilder.setPreResolveIps(resolvedIps);
                return new Pair<>(imageUploadResponse, successBuilder.build());
            }

        } catch (JSONException e) {
            // Malformed JSON, including a processed_urls entry that is not an object, gives code 8
            // with the raw body attached.
            Logger.e("Galerie.Upload.UploadImageTask", "ImageUpload JsonException && response string is:" + wooResponse.toString());
            UploadErrorEntity.Builder uploadErrorBuilder = new UploadErrorEntity.Builder()
                    .setErrorCode(8)
                    .setErrorMsg("Image JSONException");
            uploadErrorBuilder = uploadErrorBuilder.setResCode(status);
            if (wooResponse.bodyString != null) {
                uploadErrorBuilder = uploadErrorBuilder.setResMsg(wooResponse.bodyString);
            }
            if (wooResponse.reason != null) {
                uploadErrorBuilder = uploadErrorBuilder.setException(wooResponse.reason);
            }
            if (uploadUrl != null) {
                uploadErrorBuilder = uploadErrorBuilder.setLinkUrl(uploadUrl);
            }
            uploadErrorBuilder = uploadErrorBuilder.setPreResolveIps(resolvedIps);
            return new Pair<>(null, uploadErrorBuilder.build());
        }

    }
}
