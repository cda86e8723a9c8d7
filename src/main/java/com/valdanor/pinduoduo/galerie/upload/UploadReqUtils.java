/*
 * Builds the parts of an upload's network requests from a BaseUploadReq and the shared
 * UploadConfigManager and GalerieService settings: URLs of the single, multi-part, signature and
 * endpoint APIs, the signing query parameter, request headers, an anti-token, the user agent, an
 * IPv6 host swap and appended SDK parameters. The URL builders share getBucketHost and hostUrl, so
 * a per-request upload host wins over the application's host and a host without a scheme gets
 * https. It also holds pinned hashes per host pattern, a multiply-divide helper and a reader of
 * identifying EXIF tags. Every method is static and keeps no state between calls.
 */
package com.valdanor.pinduoduo.galerie.upload;

import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant;
import com.valdanor.pinduoduo.common.upload.task.GalerieService;
import com.valdanor.pinduoduo.galerie.upload.api.UploadOptions;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.upload.entity.BaseUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the helper to build network request data
 */
public class UploadReqUtils {

    private static final String TAG = "Galerie.Upload.UploadReqUtils";

    /**
     * Pinned hashes per host pattern, each in sha256/ form, filled once by the static block below.
     */
    public static Map<String, List<String>> pinnedHashes = new HashMap<>();

    static {
        // pinned hashes for the upload host
        List<String> pinList = new ArrayList<>();
        pinList.add("sha256/3e9099b5015e8f486c00bcea9d111ee721faba355a89bcf1df69561e3dc6325c");
        pinList.add("sha256/7d05ebb682339f8c9451ee094eebfefa7953a114edb2f44949452fab7d2fc185");
        pinList.add("sha256/7e37cb8b4c47090cab36551ba6f45db840680fba166a952db100717f43053fc2");
        pinList.add("sha256/4348a0e9444c78cb265e058d5e8944b4d84f9662bd26db257f8934a443c70161");
        pinList.add("sha256/cb3ccbb76031e5e0138f8dd39a23f9de47ffc35e43c1144cea27d46a5ab1cb5f");
        pinList.add("sha256/31ad6648f8104138c738f39ea4320133393e3a18cc02296ef97c2ac9ef6731d0");
        pinList.add("sha256/7431e5f4c3c1ce4690774f0b61e05440883ba9a01ed00ba6abd7806ed3b118cf");
        pinList.add("sha256/552f7bdcf1a7af9e6ce672017f4f12abf77240c78e761ac203d1d9d20ac89988");
        pinList.add("sha256/cbb522d7b7f127ad6a0113865bdf1cd4102e7d0759af635a7cf4720dc963c53b");
        pinList.add("sha256/bec94911c2955676db6c0a550986d76e3ba005667c442c9762b4fbb773de228c");
        pinList.add("sha256/179fbc148a3dd00fd24ea13458cc43bfa7f59c8182d783a513f6ebec100c8924");
        pinList.add("sha256/ca42dd41745fd0b81eb902362cf9d8bf719da1bd1b1efc946f5b4c99f42c1b9e");
        pinList.add("sha256/ebd41040e4bb3ec742c9e381d31ef2a41a48b6685c96e7cef3c1df6cd4331c99");
        // All the hashes go into one list stored under a single wildcard host pattern.
        pinnedHashes.put("*.market.example", pinList);
    }

    /**
     * Returns m * p / n, truncated toward zero. When p and n are both below 1,000,000,000 it uses
     * long arithmetic, otherwise BigInteger makes the product exact before dividing, and longValue
     * keeps only the low 64 bits of a quotient too large for a long. Example: m=5, p=3000, n=10
     * gives 15000 / 10 = 1500. n = 0 throws ArithmeticException on either path.
     */
    public static long multiplyDivide(long m, long n, long p) {
        long a;
        if (p < 1000000000L && n < 1000000000L) {
            a = m * p / n;
        } else {
            BigInteger bigM = BigInteger.valueOf(m);
            BigInteger bigP = BigInteger.valueOf(p);
            BigInteger bigN = BigInteger.valueOf(n);
            a = bigM.multiply(bigP).divide(bigN).longValue();
        }
        return a;
    }

    @NonNull
    public static String getAntiToken(@NonNull final BaseUploadReq baseUploadReq, @NonNull String realRemoteUrl) {
        UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
        boolean needGetAntiToken = false;
        Map<String, List<String>> tagSwitchMap = config.antiTokenTagMap;
        List<String> antiTokenTagNames;
        // A token is fetched only when two config lists both allow it: the bucket tag must be in
        // enable_anti_token_tag and the URL path in enable_anti_token_path; a missing map or list
        // at either step gives an empty string.
        if (tagSwitchMap != null && (antiTokenTagNames = tagSwitchMap.get("enable_anti_token_tag")) != null
                && antiTokenTagNames.contains(baseUploadReq.bucketTag)) {
            needGetAntiToken = true;
        }
        if (!needGetAntiToken) {
            Logger.i(TAG, "anti token no need");
            return "";
        }
        // Only the path is compared, so the host and query of realRemoteUrl do not affect the
        // match, and list entries must equal the path exactly.
        String antiTokenPath = Uri.parse(realRemoteUrl).getPath();
        Map<String, List<String>> pathSwitchMap = config.antiTokenPathMap;
        if (pathSwitchMap != null) {
            List<String> antiTokenPaths = pathSwitchMap.get("enable_anti_token_path");
            if (antiTokenPaths != null && antiTokenPaths.contains(antiTokenPath)) {
                long getAntiKenTime = System.currentTimeMillis();
                UploadOptions galerieInnerImpl = GalerieService.getInstance().getGalerieInnerImpl();
                if (galerieInnerImpl != null) {
                    // The token comes from the application's UploadOptions; no registered
                    // implementation or an empty token falls through to the empty result.
                    String antiToken = galerieInnerImpl.getAntiToken();
                    long time = System.currentTimeMillis() - getAntiKenTime;
                    Logger.i(TAG, "get anti token, time cost:%d", time);
                    if (!TextUtils.isEmpty(antiToken)) {
                        return antiToken;
                    }
                }
            }
        }
        Logger.d(TAG, "anti token empty");
        return "";
    }

    /**
     * @return uaInfo string, or a default one when none is provided
     */
    @NonNull
    public static String getUaInfo() {
        UploadOptions galerieInnerImpl = GalerieService.getInstance().getGalerieInnerImpl();
        if (galerieInnerImpl != null) {
            String uaInfo = galerieInnerImpl.getUserAgent();
            Logger.i(TAG, "get uaInfo:%s", uaInfo);
            if (!TextUtils.isEmpty(uaInfo)) {
                return uaInfo;
            }
        }
        // Used when the application registers no UploadOptions or returns an empty user agent.
        return "android/okhttp";
    }

    @Nullable
    public static Pair<String, String> getUrlSign(@NonNull final BaseUploadReq baseUploadReq, @NonNull final UploadFileConstant.UploadTaskType uploadTaskType) {
        Pair<String, String> urlSign = null;
        // Branches on the enum's declaration position, so reordering UploadTaskType constants
        // changes which branch a type takes. Ordinal 1 tries url_sign, then sign_private, then
        // cdn_sign; ordinal 0 has no sign_private branch; ordinals 2 and 3 always try url_sign;
        // any other type gets null.
        switch (uploadTaskType.ordinal()) {
            case 1:
                // With urlSign set the fallbacks are skipped even when getUrlSignPair returns
                // null. Example: urlSign true, isSignPrivate false, isCdnSign true gives
                // (url_sign, 2), while urlSign true with neither flag set gives null.
                if (baseUploadReq.urlSign) {
                    urlSign = getUrlSignPair(baseUploadReq);
                } else if (baseUploadReq.isSignPrivate) {
                    urlSign = new Pair<>("sign_private", "true");
                } else if (baseUploadReq.isCdnSign) {
                    urlSign = new Pair<>("cdn_sign", "true");
                }
                break;
            case 0:
                if (baseUploadReq.urlSign) {
                    urlSign = getUrlSignPair(baseUploadReq);
                } else if (baseUploadReq.isCdnSign) {
                    urlSign = new Pair<>("cdn_sign", "true");
                }
                break;
            case 2:
            case 3:
                urlSign = getUrlSignPair(baseUploadReq);
                break;
            default:
                break;
        }

        if (urlSign == null) {
            Logger.i(TAG, "getUrlSign null");
        } else {
            Logger.i(TAG, "getUrlSign:%s", urlSign.toString());
        }
        return urlSign;
    }

    public static String appendSdkParams(final String remoteUrl, @NonNull final BaseUploadReq baseUploadReq) {
        UploadOptions innerImpl = GalerieService.getInstance().getGalerieInnerImpl();
        // With no registered UploadOptions the channel is empty, so the sdk_version value ends in
        // "-".
        String channel = innerImpl != null ? innerImpl.getChannel() : "";
        // A '?' after the first character is taken as an existing query, so the parameters are
        // joined with '&'; otherwise a query is started with '?'.
        if (remoteUrl.indexOf("?") > 0) {
            return new StringBuilder(remoteUrl)
                    .append("&")
                    .append("sdk_version")
                    .append("=")
                    .append("android-0.1.29")
                    .append("-")
                    .append(channel)
                    .append("&tag_name=")
                    .append(baseUploadReq.bucketTag)
                    .toString();
        }
        return new StringBuilder(remoteUrl)
                .append("?")
                .append("sdk_version")
                .append("=")
                .append("android-0.1.29")
                .append("-")
                .append(channel)
                .append("&tag_name=")
                .append(baseUploadReq.bucketTag)
                .toString();
    }

    /**
     * There is some case that we need to replace the prefix of URL for ipv6
     * 1. BaseUploadRequest's isForceIvp6Domain return is true
     * 2. There is a new domain corresponding to the original domain
     *
     * @param url Original complete URL address
     * @return new URL
     */
    public static String replaceIpv6Host(final String url, @NonNull final BaseUploadReq baseUploadReq) {
        String newUrl = url;
        try {
            boolean forceIpv6Domain = baseUploadReq.forceIpv6Domain;
            Logger.i(TAG, "url isForceIvp6Domain:%b", forceIpv6Domain);
            // A URL is rewritten only for requests that force the IPv6 domain, and only when the
            // config map holds a non-empty host for this exact host that differs from it.
            if (forceIpv6Domain) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String currentHost = uri.getHost();
                    UploadConfigManager config = UploadConfigManager.Holder.INSTANCE;
                    Map<String, String> ipv6HostMap = config.ipv4ToIpv6DomainMap;
                    if (ipv6HostMap != null && ipv6HostMap.containsKey(currentHost)) {
                        String newHost = config.ipv4ToIpv6DomainMap.get(currentHost);
                        Logger.i(TAG, "get new host:" + newHost);
                        if (!TextUtils.isEmpty(newHost) && !TextUtils.equals(newHost, currentHost)) {
                            // replaceFirst reads the host as a regular expression and replaces its
                            // first match anywhere in the URL string.
                            newUrl = url.replaceFirst(currentHost, newHost);
                        }
                    }
                } else {
                    Logger.e(TAG, "parse uri error");
                }
            }
        } catch (Exception e) {
            // Any exception leaves the original URL as the result.
            Logger.e(TAG, "handleUrlIfIpv6 exception:%s", e);
        }
        return newUrl;
    }

    @Nullable
    public static Pair<String, String> getUrlSignPair(@NonNull final BaseUploadReq baseUploadReq) {
        // isSignPrivate wins over isCdnSign: value 1 for private signing, 2 for CDN signing, null
        // when neither flag is set.
        if (baseUploadReq.isSignPrivate) {
            return new Pair<>("url_sign", "1");
        } else if (baseUploadReq.isCdnSign) {
            return new Pair<>("url_sign", "2");
        }
        return null;
    }

    /**
     * The host a file goes to: the request's own (an endpoint picked for it, or a custom host),
     * else the application's upload host.
     */
    public static String getBucketHost(@NonNull BaseUploadReq req, @Nullable String uploadHost) {
        // A non-empty uploadHost argument always wins; with none and no applicationHost the result
        // is an empty string, which hostUrl turns into a bare scheme.
        if (!TextUtils.isEmpty(uploadHost)) {
            return uploadHost;
        }
        return req.applicationHost != null ? req.applicationHost.applicationUploadHost : "";
    }

    /**
     * A host as a URL prefix: kept as it is when it names its scheme (e.g. a local server), else
     * https.
     */
    @NonNull
    public static String hostUrl(@Nullable String host) {
        return host != null && host.contains("://") ? host : "https://" + host;
    }

    /**
     * The first replacement IP configured for the host, or the host itself when none is.
     */
    public static String getReplaceHost(@Nullable Map<String, List<String>> replaceIpMap, @Nullable String host) {
        // Only the first IP in the list is used; a null map, empty host, missing or empty list or
        // empty first entry returns the host unchanged.
        if (replaceIpMap == null || TextUtils.isEmpty(host)) {
            return host;
        }
        List<String> ips = replaceIpMap.get(host);
        if (ips == null || ips.isEmpty() || TextUtils.isEmpty(ips.get(0))) {
            return host;
        }
        return ips.get(0);
    }

    /**
     * The path prefix of the upload APIs when the request uses it (IsUploadApiPrefix).
     */
    private static String apiPrefix(@NonNull BaseUploadReq req) {
        return req.isAsync ? "/api/galerie" : "";
    }

    private static boolean isVideo(@NonNull UploadFileConstant.UploadTaskType type) {
        return type == UploadFileConstant.UploadTaskType.VIDEO_UPLOAD || type == UploadFileConstant.UploadTaskType.VIDEO_PIPELINE_UPLOAD;
    }

    /**
     * Base of the multi-part APIs (upload_init, upload_part, upload_complete) on the bucket host.
     */
    private static String largeFileBase(@NonNull BaseUploadReq req, @NonNull UploadFileConstant.UploadTaskType type) {
        String host = hostUrl(getBucketHost(req, req.uploadHost));
        if (isVideo(type)) {
            return host + "/api/galerie/large_file/v1/video";
        }
        return host + (req.isChunkedUpload ? "/api/galerie/large_file/v2" : "/api/galerie/cos_large_file");
    }

    /**
     * Part and complete URLs append to the same base, so for one req and type both reach the same
     * host and API.
     */
    public static String getPartUrl(@NonNull BaseUploadReq req, @NonNull UploadFileConstant.UploadTaskType type) {
        return largeFileBase(req, type) + "/upload_part";
    }

    public static String getCompleteUrl(@NonNull BaseUploadReq req, @NonNull UploadFileConstant.UploadTaskType type) {
        return largeFileBase(req, type) + "/upload_complete";
    }

    /**
     * Single-request upload: images go to store_image, other files to general_file.
     */
    public static String getUploadUrl(@NonNull BaseUploadReq req, @NonNull UploadFileConstant.UploadTaskType type) {
        // Only IMAGE_UPLOAD counts as an image here; video and every other task use general_file.
        String path = type == UploadFileConstant.UploadTaskType.IMAGE_UPLOAD ? "/v4/store_image" : "/v2/general_file";
        return hostUrl(getBucketHost(req, req.uploadHost)) + apiPrefix(req) + path;
    }

    /**
     * Signature API on the signature host, per kind of file.
     */
    public static String getSignatureUrl(@Nullable String signHost, @NonNull BaseUploadReq req, @NonNull UploadFileConstant.UploadTaskType type) {
        // Async requests use the public signature path for every task type; others choose by image
        // or not. The host comes from the signHost argument, not from the request.
        if (req.isAsync) {
            return hostUrl(signHost) + "/api/galerie/public/signature";
        }
        String path = type == UploadFileConstant.UploadTaskType.IMAGE_UPLOAD ? "/image/signature" : "/file/signature";
        return hostUrl(signHost) + path;
    }

    /**
     * The signature endpoint the caller supplied with the request (appId "10").
     */
    public static String getSingleSignatureUrl(@NonNull BaseUploadReq req) {
        // Empty when the request has no listener.
        return req.listener != null ? req.listener.getEndpoint() : "";
    }

    /**
     * Endpoint API: which upload host this bucket should use.
     */
    public static String getEndPointUrl(@NonNull BaseUploadReq req) {
        String host = req.applicationHost != null ? req.applicationHost.applicationSignatureHost : "";
        return hostUrl(host) + "/api/galerie/v1/endpoint";
    }

    /**
     * Headers of the signature and endpoint requests: JSON, the access token when there is one,
     * and the caller's signature headers.
     */
    @NonNull
    public static Map<String, String> getSignHeaders(@NonNull BaseUploadReq req) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The header name comes from accessTokenKey, defaulting to AccessToken, and it is added
        // only when the token value is non-empty.
        if (!TextUtils.isEmpty(req.accessTokenValue)) {
            headers.put(TextUtils.isEmpty(req.accessTokenKey) ? "AccessToken" : req.accessTokenKey, req.accessTokenValue);
        }
        // The listener's headers are added last, so a key they share with the entries above
        // replaces Content-Type or the token.
        if (req.listener != null && req.listener.getHeaders() != null) {
            headers.putAll(req.listener.getHeaders());
        }
        return headers;
    }

    public static void addHeaders(@NonNull QuickCall.RequestBuilder2 builder, @Nullable Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with a null key or value are skipped instead of being passed to the builder.
            if (header.getKey() != null && header.getValue() != null) {
                builder.requestBuilder.header(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Whether a caller's own headers and body may be added to the upload: always when there are
     * none.
     */
    public static boolean isAllowCustomHeaderAndBody(@Nullable Map<String, String> customBody) {
        return customBody == null || customBody.isEmpty();
    }

    /**
     * Logs one failed attempt of an upload, before it is retried or reported.
     */
    public static void recordError(@NonNull BaseUploadReq req, @NonNull UploadErrorEntity error) {
        Logger.w(TAG, "attempt %d of %s failed: %s", req.retryCount, req.bucketTag, error.toString());
    }

    /**
     * EXIF tags read from an image, e.g. where and with what device it was taken.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_SOFTWARE, ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_IMAGE_WIDTH, ExifInterface.TAG_IMAGE_LENGTH,
            ExifInterface.TAG_COLOR_SPACE, ExifInterface.TAG_PIXEL_X_DIMENSION, ExifInterface.TAG_PIXEL_Y_DIMENSION,
            ExifInterface.TAG_LIGHT_SOURCE};

    /**
     * The EXIF tags the image carries that are not in excludeKeys (tag name to value); empty when
     * it carries none, null when the EXIF data cannot be read.
     */
    @Nullable
    public static Map<String, String> getSensitiveExif(@Nullable String path, @Nullable List<String> excludeKeys) {
        // Null for an empty path and for any failure opening or reading the file; an empty map
        // means the file was read but none of the listed tags had a value.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            Map<String, String> sensitive = new HashMap<>();
            for (String tag : EXIF_TAGS) {
                String value = exif.getAttribute(tag);
                // excludeKeys holds ExifInterface tag names; only tags in EXIF_TAGS are ever read,
                // and empty values are left out.
                if (!TextUtils.isEmpty(value) && (excludeKeys == null || !excludeKeys.contains(tag))) {
                    sensitive.put(tag, value);
                }
            }
            return sensitive;
        } catch (Exception e) {
            Logger.e(TAG, "read exif of %s failed: %s", path, e.toString());
            return null;
        }
    }

}
