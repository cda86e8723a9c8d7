/*
 * Asks a server endpoint which download variants of candidate components may be fetched, and
 * narrows the candidate list to match. check builds two or three variant entries per candidate
 * through buildCompInfoList and posts them asynchronously. It keeps each candidate that has at
 * least one allowed variant. When the server reports a candidate's BR diff or full variant as not
 * existing, check marks that variant deprecated. Failure paths answer with a negative code and
 * only the candidates whose releaseStatus is 2. Success reports to CDNCheckResultReporter and
 * answers with code 0.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.report.CDNCheckResultReporter;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.http.VitaHttpJsonBody;
import com.valdanor.pinduoduo.arch.vita.http.VitaJsonBodyUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class CDNCheckHelper {
    private static final String TAG = "Vita.PullPush.CDNCheckHelper";

    /**
     * The negative codes are produced locally. The positive codes are compared with the code the
     * server returns for each variant, and of these only NOT_EXISTS changes the outcome here.
     */
    public static final int SUCCESS = 0;
    //异常
    public static final int ERROR_UTL = -1;
    public static final int REQUEST_FAILED = -2;
    public static final int ERROR_RESPONSE_ILLEGAL = -3;

    public static final int DISABLE = 1;
    public static final int BLOCKED = 2;
    public static final int ABANDONED = 4;
    public static final int NO_RELATION = 3;
    public static final int NOT_EXISTS = 5;

    public static final int DOWNLOAD_AMOUNT_LIMIT = 6;

    public static final int OTHER_VERSION_HIT = 7;

    public interface CDNCheckCallback {
        /**
         * On success infoList is the narrowed candidate list; on failure it is the releaseStatus
         * fallback list.
         */
        void onCallback(int errorCode, @NonNull List<RemoteComponentInfo> infoList);
    }

    /**
     * 获取待下载的包
     *
     * @param remoteComponentInfoList 预选待下载的包
     * @param isAutoUpgrade           是否是自动下载
     * @param callback                回调
     */
    public static void check(List<RemoteComponentInfo> remoteComponentInfoList,
                             boolean isAutoUpgrade,
                             CDNCheckCallback callback) {
        // An empty input needs no request and is passed back unchanged as a success.
        if (CommandCommands.isEmpty(remoteComponentInfoList)) {
            callback.onCallback(SUCCESS, remoteComponentInfoList);
            return;
        }
        final HttpUrl httpUrl = getUrl();
        if (httpUrl == null) {
            Logger.e(TAG, "empty url");
            callback.onCallback(ERROR_UTL, getReleaseInfo(remoteComponentInfoList));
            return;
        }
        // Automatic upgrades send level 0 and anything else sends 1, and the level is copied into
        // every variant entry.
        int uploadLevel = isAutoUpgrade ? 0 : 1;
        //builder 可能是两种 JsonBodyBuilder 之一
        Object bodyBuilder = VitaJsonBodyUtils.generateJsonBodyBuilder();
        // Both builder branches put the same components array; only the builder type differs.
        RequestBody requestBody = bodyBuilder instanceof VitaHttpJsonBody.JsonBodyBuilder
                ? ((VitaHttpJsonBody.JsonBodyBuilder) bodyBuilder)
                .put("components", buildCompInfoList(remoteComponentInfoList, uploadLevel)).build()
                : ((ResourceSupplier.JsonBodyBuilder) bodyBuilder)
                .put("components", buildCompInfoList(remoteComponentInfoList, uploadLevel)).build();
        QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(httpUrl.toString());
        requestBuilder.setParams(VitaContext.getVitaProvider().assembleRequestHeader());
        requestBuilder.callbackOnMain = false;
        requestBuilder.setBody(requestBody);
        QuickCall quickCall = new QuickCall(requestBuilder);
        quickCall.enqueue(new QuickCall.Callback2<CDNCheckResp>() {

            @Override
            public void onFailure(@Nullable IOException exception) {
                Logger.e(TAG, "onFailure, exception : ", exception);
                callback.onCallback(REQUEST_FAILED, getReleaseInfo(remoteComponentInfoList));
            }

            @Override
            public void onResponse(@Nullable QuickResponse<CDNCheckResp> response) {
                // A missing or unsuccessful HTTP response, or a missing body, falls back like a
                // network failure but with ERROR_RESPONSE_ILLEGAL.
                if (response == null || !response.isSuccessful()) {
                    Logger.i(TAG, "response error");
                    callback.onCallback(ERROR_RESPONSE_ILLEGAL, getReleaseInfo(remoteComponentInfoList));
                    return;
                }
                CDNCheckResp checkResp = response.body;
                if (checkResp == null) {
                    Logger.i(TAG, "empty check response");
                    callback.onCallback(ERROR_RESPONSE_ILLEGAL, getReleaseInfo(remoteComponentInfoList));
                    return;
                }
                List<RemoteComponentInfo> resultComponentInfoList = new ArrayList<>();
                List<CDNCheckResp.CDNCheckCompResult> deprecateCompList = new ArrayList<>();
                // Each result allowed for download adds the first candidate with the same name and
                // build number, unless it is already in the list, so a candidate is added only once
                // even if several variants of one build are allowed.
                for (CDNCheckResp.CDNCheckCompResult checkCompResult : checkResp.objectList) {
                    // Disallowed variants are skipped. A NOT_EXISTS one is set aside, because its
                    // candidate may still be allowed through another variant.
                    if (!checkCompResult.allowDownload) {
                        if (checkCompResult.code == NOT_EXISTS) {
                            deprecateCompList.add(checkCompResult);
                        }
                        Logger.i(TAG, "comp : %s, buildNo : %s, is not allowed download, errorCode = %s", checkCompResult.compId, checkCompResult.buildNo, checkCompResult.code);
                        continue;
                    }
                    for (RemoteComponentInfo remoteComponentInfo : remoteComponentInfoList) {
                        if (isMatch(checkCompResult, remoteComponentInfo)) {
                            if (!resultComponentInfoList.contains(remoteComponentInfo)) {
                                resultComponentInfoList.add(remoteComponentInfo);
                            }
                            break;
                        }
                    }
                }
                // Example: candidate x build 5 is sent as diff BR, full BR and full 7z. The server
                // allows full BR and reports diff BR as NOT_EXISTS, so x is kept once and then
                // deprecateBrDiff is called on it. A NOT_EXISTS variant whose candidate no variant
                // allowed changes nothing, and 7z results are ignored here.
                for (CDNCheckResp.CDNCheckCompResult compResult : deprecateCompList) {
                    String compId = compResult.compId;
                    for (RemoteComponentInfo resultComponentInfo : resultComponentInfoList) {
                        if (!CommandCommands.stringEquals(resultComponentInfo.uniqueName, compId)
                                || !CommandCommands.stringEquals(resultComponentInfo.buildNumber, compResult.buildNo)
                                || compResult.compressType != CDNCheckCompInfo.CompressType.BR) {
                            continue;
                        }
                        if (compResult.diff) {
                            resultComponentInfo.deprecateBrDiff();
                        } else {
                            resultComponentInfo.deprecateBrDFull();
                        }
                    }
                }
                Logger.i(TAG, "cdn check success, download info size : %s", remoteComponentInfoList.size());
                // Reporting happens only on the success path, using the raw server results.
                CDNCheckResultReporter.report(checkResp, isAutoUpgrade);
                callback.onCallback(SUCCESS, resultComponentInfoList);
            }
        });
    }

    /**
     * Fallback list for every failure: only candidates with releaseStatus 2, in input order; all
     * others are left out.
     */
    private static List<RemoteComponentInfo> getReleaseInfo(List<RemoteComponentInfo> remoteComponentInfo) {
        List<RemoteComponentInfo> list = new ArrayList<>();
        for (RemoteComponentInfo remote : remoteComponentInfo) {
            if (remote.releaseStatus == 2) {
                list.add(remote);
            }
        }
        return list;
    }

    @Nullable
    private static HttpUrl getUrl() {
        // The path is appended to the provider's host. If the result is not a valid URL, parse
        // returns null, and check answers that with ERROR_UTL.
        String httpUrlString = VitaContext.getVitaProvider().providerHost() + "/api/one-gateway-client/zone/v1/component/cdn/check";
        return HttpUrl.parse(httpUrlString);
    }

    /**
     * Matches on name and build number only, so every variant result of one build matches the same
     * candidate, whatever its diff flag or compress type.
     */
    private static boolean isMatch(@NonNull CDNCheckResp.CDNCheckCompResult checkCompResult, @NonNull RemoteComponentInfo remoteComponentInfo) {
        return CommandCommands.stringEquals(remoteComponentInfo.buildNumber, checkCompResult.buildNo)
                && CommandCommands.stringEquals(remoteComponentInfo.uniqueName, checkCompResult.compId);
    }

    /**
     * @param downloadInfos 待下载组件信息
     * @return 构建请求参数的组件列表
     */
    public static List<CDNCheckCompInfo> buildCompInfoList(Collection<RemoteComponentInfo> downloadInfos, int uploadLevel) {
        // Null or empty input, and null elements, yield no entries rather than an error.
        if (downloadInfos == null || downloadInfos.size() <= 0) {
            return new ArrayList<>();
        }
        List<CDNCheckCompInfo> checkCompInfos = new ArrayList<>();
        for (RemoteComponentInfo componentInfo : downloadInfos) {
            if (componentInfo == null) {
                continue;
            }
            // Each candidate adds a diff BR entry only when it supports diff, then always a full
            // BR and a full 7z entry, giving two or three entries per candidate.
            if (componentInfo.supportDiff) {
                checkCompInfos.add(CDNCheckCompInfo.buildDiffBr(componentInfo, uploadLevel));
            }
            checkCompInfos.add(CDNCheckCompInfo.buildFullBr(componentInfo, uploadLevel));
            checkCompInfos.add(CDNCheckCompInfo.buildFull7z(componentInfo, uploadLevel));
        }
        return checkCompInfos;
    }
}
