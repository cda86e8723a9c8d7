/*
 * Keeps an in-memory snapshot of remote component metadata and answers fetch and query requests
 * from it, pulling a fresh snapshot over HTTP when the snapshot is absent, older than a day, or
 * missing requested components. Pushes of biz type 10125 reach the nested handler, which forwards
 * them to pushUpdate; a push is applied only when its user_seq is exactly one past the local one,
 * and a gap triggers a pull instead. Concurrent pulls are coalesced: pull queues each callback in
 * requestWaitingList and sends one request while inPull is set, and onPullCallback merges the
 * response into metaInfoData and then runs every queued callback. The entry points and the pull
 * path are synchronized on the singleton, so metaInfoData is read and merged under one lock.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.valdanor.basiccomponent.titan.push.ITitanPushHandler;
import com.valdanor.basiccomponent.titan.push.TitanPushMessage;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.callback.Callback;
import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.QueryReq;
import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.report.CompMetaInfoResultReporter;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.report.PullRequestReporter;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.report.PushResultReporter;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.http.VitaHttpJsonBody;
import com.valdanor.pinduoduo.arch.vita.http.VitaJsonBodyUtils;
import com.valdanor.pinduoduo.arch.vita.so.VirtualVersions;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaEnvUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.titan_annotations.TitanHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class MetaInfoDataCenter {
    /**
     * Result codes passed to pull waiters and to fetch and query callbacks; SUCCESS is zero and
     * the error codes are negative.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_REQUEST_URL = -1;
    public static final int ERROR_RESPONSE_ILLEGAL = -2;
    public static final int ERROR_REQUEST_FAILURE = -3;
    public static final int ERROR_ILLEGAL_REQUEST = -4;
    private static volatile MetaInfoDataCenter instance;
    /**
     * Set from the moment pull starts a request until onPullCallback runs; while it is set, later
     * pull calls only enqueue their callback.
     */
    private volatile boolean inPull = false;
    /**
     * Callbacks waiting on the request in flight; each receives that request's result code once
     * and is then dropped from the list.
     */
    private final List<Consumer<Integer>> requestWaitingList = Collections.synchronizedList(new ArrayList<Consumer<Integer>>());
    private static final String TAG = "Vita.PullPush.MetaInfoDataCenter";
    /**
     * Holder of the current MetaInfoModel; refresh swaps in a new instance, and every reader below
     * handles a null current model.
     */
    @NonNull
    private CompMetaInfoData metaInfoData = new CompMetaInfoData();
    private final VirtualVersions virtualVersions = VitaContext.getModuleProvider().virtualVersions();

    private MetaInfoDataCenter() {
    }

    /**
     * Flattens each server component into up to two entries, gray first and then release, skipping
     * whichever builder returns null; a component with both builds therefore yields two entries.
     */
    private List<RemoteComponentInfo> assembleRemoteInfoList(List<V3RespCompInfo> list) {
        ArrayList<RemoteComponentInfo> returnList = new ArrayList<>();
        PushRemoteComponentInfo graycomp;
        PushRemoteComponentInfo releasecomp;
        for (V3RespCompInfo info : list) {
            graycomp = info.buildGrayCompInfo();
            releasecomp = info.buildReleaseCompInfo();
            if (graycomp != null) {
                returnList.add(graycomp);
            }
            if (releasecomp != null) {
                returnList.add(releasecomp);
            }
        }

        return returnList;
    }

    /**
     * Keeps only the abandoned names that match a local component name, so the caller is told only
     * about components it has; the inner break stops one name from being added twice for duplicate
     * local entries.
     */
    @NonNull
    private List<String> filterLocalExistAbandonComp(@NonNull List<UpdateComp> localComps, @NonNull List<String> originAbandonList) {
        ArrayList<String> retList = new ArrayList<>();

        for (String abandonCompName : originAbandonList) {
            for (UpdateComp localComp : localComps) {
                if (CommandCommands.isEqual(localComp.name, abandonCompName)) {
                    retList.add(abandonCompName);
                    break;
                }
            }
        }

        return retList;
    }

    /**
     * Drops remote entries whose version is "0.0.0" or build number is "0", and entries whose
     * same-named local component is already at or above the remote version. For example, local
     * 1.2.0 against remote 1.2.0 is dropped, while local 1.1.9 against remote 1.2.0 is kept.
     */
    @NonNull
    private List<RemoteComponentInfo> filterLocalExistAndEmptyComp(@NonNull List<UpdateComp> localComps, @NonNull List<RemoteComponentInfo> originList) {
        ArrayList<RemoteComponentInfo> retList = new ArrayList<>();

        for (RemoteComponentInfo remoteComp : originList) {
            if (CommandCommands.isEqual(remoteComp.version, "0.0.0")
                    || CommandCommands.isEqual(remoteComp.buildNumber, "0")) {
                continue;
            }
            retList.add(remoteComp);
            for (UpdateComp localComp : localComps) {
                if (CommandCommands.isEqual(localComp.name, remoteComp.uniqueName) &&
                        VersionUtils.leftLargerOrEqualRightVersion(localComp.currentVersion, remoteComp.version)) {
                    retList.remove(remoteComp);
                    break;
                }
            }
        }
        return retList;
    }

    /**
     * Double-checked locking; the volatile field makes a fully constructed instance visible to
     * threads that skip the lock.
     */
    public static MetaInfoDataCenter getInstance() {
        if (instance == null) {
            synchronized (MetaInfoDataCenter.class) {
                if (instance == null) {
                    instance = new MetaInfoDataCenter();
                }
            }
        }
        return instance;
    }

    @Nullable
    private HttpUrl getUrl() {
        // HttpUrl.parse returns null for a malformed result, which pull reports as
        // ERROR_REQUEST_URL.
        final String url = VitaContext.getVitaProvider().providerHost() + "/api/one-gateway-client/zone/v1/component/pull";
        return HttpUrl.parse(url);
    }

    private boolean isModelValid(MetaInfoModel model) {
        if (model == null) {
            Logger.i(TAG, "empty model");
            return false;
        }

        final long userSeq = model.getUserSeq();
        // A model is usable only with a non-zero userSeq and a last pull within 24 hours
        // (86,400,000 ms); for example, a pull 25 hours ago makes the model invalid and forces a
        // new pull.
        boolean inDayLimit = System.currentTimeMillis() - model.getLastPullTime() <= 24 * 60 * 60 * 1000L;
        boolean valid = userSeq != 0 && inDayLimit;
        if (!valid) {
            Logger.i(TAG, "meta info is invalid, userSeq : %s, NotExpire = %s", userSeq, inDayLimit);
        }
        return valid;
    }

    /**
     * Failure paths pass a null resp, so the stored data stays as it was while the waiters still
     * receive the error code.
     */
    private synchronized void onPullCallback(int code, PullResp resp) {
        Logger.i(TAG, "onPullCallback, code %s", code);
        if (resp != null) {
            metaInfoData.pullUpdate(resp);
        }
        // Waiters run while this lock is held, and the fetch and query callbacks read metaInfoData
        // under it. A waiter that calls pull again starts a new request, because the waiters are
        // copied and inPull is reset before any of them runs.
        List<Consumer<Integer>> waiters = new ArrayList<>(requestWaitingList);
        requestWaitingList.clear();
        inPull = false;
        for (Consumer<Integer> req : waiters) {
            req.accept(code);
        }
    }

    private synchronized void pull(@NonNull Consumer<Integer> callback) {
        // The callback is queued before the inPull check, so a caller that arrives during a
        // request in flight is served by that request's result.
        requestWaitingList.add(callback);
        if (inPull) {
            return;
        }

        inPull = true;
        Logger.i(TAG, "do pull");
        final HttpUrl url = getUrl();
        if (url == null) {
            // With a bad URL the waiters complete synchronously, inside this call, with
            // ERROR_REQUEST_URL, and onPullCallback clears inPull again.
            onPullCallback(ERROR_REQUEST_URL, null);
            return; // empty url
        }

        // The builder comes back as one of two types, and both branches put the same fields;
        // "components" carries every component of the current model, or an empty list when there
        // is no model.
        Object builder = VitaJsonBodyUtils.generateJsonBodyBuilder();
        final RequestBody body;
        if (builder instanceof VitaHttpJsonBody.JsonBodyBuilder) {
            VitaHttpJsonBody.JsonBodyBuilder b = (VitaHttpJsonBody.JsonBodyBuilder) builder;
            body = b.put("security_level", VitaContext.getVitaCipher().getSecurityLevel())
                    .put("security_version", VitaContext.getVitaCipher().getSecurityVersion())
                    .put("virtual_versions", virtualVersions.getVirtualVersionMap())
                    .put("flat_so", false)
                    .put("components", getInstance().getAllMetaInfo())
                    .put("env", VitaEnvUtils.getEnvType())
                    .put("accept_diff_types", CommandCommands.getAcceptDiffTypes())
                    .build();
        } else {
            ResourceSupplier.JsonBodyBuilder b = (ResourceSupplier.JsonBodyBuilder) builder;
            body = b.put("security_level", VitaContext.getVitaCipher().getSecurityLevel())
                    .put("security_version", VitaContext.getVitaCipher().getSecurityVersion())
                    .put("virtual_versions", virtualVersions.getVirtualVersionMap())
                    .put("flat_so", false)
                    .put("components", getInstance().getAllMetaInfo())
                    .put("env", VitaEnvUtils.getEnvType())
                    .put("accept_diff_types", CommandCommands.getAcceptDiffTypes())
                    .build();
        }
        final QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(url.toString());
        requestBuilder.setParams(VitaContext.getVitaProvider().assembleRequestHeader());
        // The response is delivered off the main thread, and onPullCallback takes the instance
        // lock there before touching metaInfoData.
        requestBuilder.callbackOnMain = false;
        requestBuilder.setBody(body);
        final QuickCall quickCall = new QuickCall(requestBuilder);
        quickCall.enqueue(new QuickCall.Callback2<PullResp>() {
            @Override
            public void onFailure(@Nullable IOException exception) {
                onPullCallback(ERROR_REQUEST_FAILURE, null);
            }

            @Override
            public void onResponse(@Nullable QuickResponse<PullResp> response) {
                // A missing or unsuccessful response counts as ERROR_REQUEST_FAILURE, while a
                // successful response with no parsed body gives ERROR_RESPONSE_ILLEGAL.
                if (response == null || !response.isSuccessful()) {
                    // 接口请求失败
                    onPullCallback(ERROR_REQUEST_FAILURE, null);
                    return;
                }
                PullResp resp = response.body;
                if (resp == null) {
                    // 返回值解析失败
                    onPullCallback(ERROR_RESPONSE_ILLEGAL, null);
                    return;
                }
                Logger.i(TAG, "query success, helpMsg: %s", resp.getHelpMsg());
                onPullCallback(SUCCESS, resp);
            }
        });
    }

    private synchronized void pushUpdate(@NonNull PushResp resp) {
        MetaInfoModel model = metaInfoData.getCurrentMetaInfoModel();
        // Without a local model there is no user_seq to compare against, so a full pull replaces
        // the push.
        if (model == null) {
            Logger.i(TAG, "local has no metaInfoModel");
            pull(code -> {
                // result is not needed here
            });
            return;
        }

        final long currUserSeq = model.getUserSeq();
        final long pushUserSeq = resp.getUserSeq();
        // 检查得到的更新推送, user_seq 是否有效
        if (currUserSeq + 1 == pushUserSeq) {
            Logger.i(TAG, "push user_seq is Valid");
            metaInfoData.pushUpdate(resp);
        } else if (currUserSeq + 1 < pushUserSeq) {
            Logger.i(TAG, "too new. local user_seq : %s, pushUserSeq : %s", currUserSeq, pushUserSeq);
            PullRequestReporter.reportPushExceptionPull();
            PushResultReporter.reportPushUpdateFailure(currUserSeq, pushUserSeq);
            pull(code -> {
                // result is not needed here
            });
        } else {
            Logger.i(TAG, "ignore, local user_seq : %s, pushUserSeq : %s", currUserSeq, pushUserSeq);
        }
    }

    /**
     * Builds the "components" list for the pull body from the current model, or returns an empty
     * list when there is none.
     */
    public synchronized List<V3RequestCompInfo> getAllMetaInfo() {
        List<V3RequestCompInfo> lst = new ArrayList<>();
        MetaInfoModel model = metaInfoData.getCurrentMetaInfoModel();
        if (model != null) {
            lst = V3RequestCompInfo.fromV3CompInfo(model.getAllCompList());
        }
        return lst;
    }

    /**
     * Answers from memory only if the model is valid and holds a valid entry for every requested
     * name; for example, three names with only two valid entries found forces a pull.
     */
    public synchronized void getFetchResult(FetchReq req, Callback<FetchResp> callback) {
        MetaInfoModel model = metaInfoData.getCurrentMetaInfoModel();
        List<UpdateComp> fetchList = req.getComponents();

        if (isModelValid(model)) {
            List<V3RespCompInfo> downloadList = model.getCompList(fetchList);
            if (downloadList.size() == fetchList.size()) {
                CompMetaInfoResultReporter.report(fetchList, false, downloadList);
                // 没更新且能获取到 fetch 列表中所有的内容, 直接返回结果
                Logger.i(TAG, "metaInfo is valid, callback immediately");
                FetchResp fetchResp = new FetchResp();
                fetchResp.setLatestComponents(filterLocalExistAndEmptyComp(req.getComponents(), assembleRemoteInfoList(downloadList)));
                callback.onCallback(SUCCESS, fetchResp);
                return;
            } else {
                // 走到这个分支说明 fetch 操作得到的结果是不完整的, 再拉取一次
                PullRequestReporter.reportMissLocalPull();
                Logger.i(TAG, "download list is not equal fetch list, do pull again");
            }
        } else {
            // 配置无效或过期, 对所有端上应用拉取一次
            PullRequestReporter.reportDailyPull();
        }
        // Runs inside onPullCallback after the merge, with the lock held; the pull's code is not
        // checked, so SUCCESS is reported whenever any model exists afterwards, including one left
        // unchanged by a failed request.
        pull(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                FetchResp fetchResp = new FetchResp();
                MetaInfoModel latestModel = metaInfoData.getCurrentMetaInfoModel();
                if (latestModel != null) {
                    CompMetaInfoResultReporter.report(req.getComponents(), false, latestModel.getCompList(fetchList));
                    fetchResp.setLatestComponents(filterLocalExistAndEmptyComp(req.getComponents(), assembleRemoteInfoList(latestModel.getCompList(fetchList))));
                    callback.onCallback(SUCCESS, fetchResp);
                } else {
                    Logger.i(TAG, "get fetch result with null latestModel");
                    callback.onCallback(ERROR_REQUEST_FAILURE, fetchResp);
                }
            }
        });
    }

    /**
     * Unlike fetch, the answer covers all auto-upgrade components plus the abandon list rather
     * than looking up requested names, so a valid model always answers at once.
     */
    public synchronized void getQueryResult(QueryReq req, Callback<QueryResp> callback) {
        MetaInfoModel model = metaInfoData.getCurrentMetaInfoModel();

        if (isModelValid(model)) {
            CompMetaInfoResultReporter.report(req.getComponents(), true, model.getAutoUpgradeList());
            // 配置没更新, 直接返回结果
            Logger.i(TAG, "metaInfo is valid, callback immediately");
            QueryResp queryResp = new QueryResp();
            queryResp.setLatestComponents(filterLocalExistAndEmptyComp(req.getComponents(), assembleRemoteInfoList(model.getAutoUpgradeList())));
            queryResp.setAbandonList(filterLocalExistAbandonComp(req.getComponents(), model.getAbandonList()));
            callback.onCallback(SUCCESS, queryResp);
            return;
        }

        // 配置无效或过期, 对所有端上应用拉取一次
        PullRequestReporter.reportDailyPull();
        // Same pattern as fetch: the pull's code is ignored, and only a null model after the pull
        // yields ERROR_REQUEST_FAILURE.
        pull(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                QueryResp queryResp = new QueryResp();
                MetaInfoModel latestModel = metaInfoData.getCurrentMetaInfoModel();
                if (latestModel != null) {
                    CompMetaInfoResultReporter.report(req.getComponents(), true, latestModel.getAutoUpgradeList());
                    queryResp.setLatestComponents(filterLocalExistAndEmptyComp(req.getComponents(), assembleRemoteInfoList(latestModel.getAutoUpgradeList())));
                    filterLocalExistAndEmptyComp(req.getComponents(), queryResp.getLatestComponents());
                    queryResp.setAbandonList(filterLocalExistAbandonComp(req.getComponents(), latestModel.getAbandonList()));
                    callback.onCallback(SUCCESS, queryResp);
                } else {
                    Logger.i(TAG, "get query result with null latestModel");
                    callback.onCallback(ERROR_REQUEST_FAILURE, queryResp);
                }
            }
        });
    }

    /**
     * A pull already in flight still merges its response into the new holder, because
     * onPullCallback reads the field when it runs.
     */
    public synchronized void refresh() {
        this.metaInfoData = new CompMetaInfoData();
    }

    /**
     * Registers the handler for biz type 10125, matching the bizType check in handleMessage.
     */
    @TitanHandler(
            biztypes = {10125},
            pushProcBackUp = true,
            pushMsgReceiveProc = {}
    )
    public static class VitaPullPushTitanPushHandler implements ITitanPushHandler {
        public static final int bizType = 10125;

        @Override
        public boolean handleMessage(@Nullable TitanPushMessage titanPushMessage) {
            if (titanPushMessage == null) {
                return false;
            }
            if (titanPushMessage.bizType != bizType) {
                return false;
            }
            // Messages of this type are reported as handled even when both switches are off or the
            // body does not parse; only pushes whose env equals the current environment string
            // reach pushUpdate.
            if (ABUtils.enablePullPushVitaClientQuery() || ABUtils.enablePullPushVitaClientFetch()) {
                // called for its initialization side effect
                VitaManager.get();
                PushResp push_resp = JsonUtils.fromJson(titanPushMessage.msgBody, PushResp.class);
                Logger.i(TAG, "received titan push from v3 component");
                if (push_resp != null && CommandCommands.isEqual(push_resp.getEnv(), VitaEnvUtils.getEnvString())) {
                    getInstance().pushUpdate(push_resp);
                }
            }
            return true;
        }
    }
}
