/*
 * Routes component queries and fetches either to a single default client or to a pair of clients.
 * When the query switch is on, the default client gets the full query and the pull-push client
 * gets the same query narrowed to V3 components. Both callbacks and a 30-second timeout task share
 * one lock, two result slots and a delivered flag. Whichever of them first has both slots filled
 * merges the results and answers the caller; the timeout fills any missing side with an empty
 * result. When the fetch switch is on and every key is V3, a fetch tries pull-push first and falls
 * back to the default client on any non-zero code.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.OfflineIndexComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.QueryReq;
import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.V3CompUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VitaClientWrapper implements VitaClient {
    private static final String TAG          = "Vita.PullPush.VitaClientWrapper";
    /**
     * Receives V3-only queries and V3 fetches; for V3 names its components win when results are
     * merged.
     */
    private final        VitaClient pullPushVitaClient;
    /**
     * Receives the caller's full query and every fetch not routed to pull-push, including retries
     * after a pull-push fetch fails.
     */
    private final        VitaClient defaultVitaClient;

    public VitaClientWrapper(VitaClient pullPushVitaClient, VitaClient defaultVitaClient) {
        this.pullPushVitaClient = pullPushVitaClient;
        this.defaultVitaClient = defaultVitaClient;
    }

    @Override
    public void query(@NonNull QueryReq req, @NonNull Callback<QueryResp> callback) {
        if (ABUtils.enablePullPushVitaClientQuery()) {
            //两个 client 的查询结果引用
            final AtomicReference<QueryResp> mDefaultQueryResp = new AtomicReference<>();
            final AtomicReference<QueryResp> mPullPushVitaClient = new AtomicReference<>();
            // Set once the merged result is delivered; the same object is the timeout task's
            // token, so removing messages by it cancels only this query's timeout.
            AtomicBoolean isCallback = new AtomicBoolean(false);
            // One lock per query serialises both response handlers and the timeout task, so
            // checking isCallback and delivering happen as one step and the caller is answered at
            // most once.
            final Lock lock = new ReentrantLock();
            //pull push client 的回调
            Callback<QueryResp> mPullPushResp = (code, queryResp) -> {
                handlePullPushResp(lock, mPullPushVitaClient, isCallback, mDefaultQueryResp, callback, code, queryResp);
            };
            //默认 client 的回调
            Callback<QueryResp> mDefaultCallback = (code, queryResp) -> {
                handleDefaultResp(lock, mDefaultQueryResp, isCallback, mPullPushVitaClient, callback, code, queryResp);
            };
            //调用默认 client 查询
            defaultVitaClient.query(req, mDefaultCallback);
            //pull push client 只查询 V3 组件
            pullPushVitaClient.query(buildV3QueryReq(req), mPullPushResp);
            ThreadHandler threadHandler = HandlerBuilder.createHandler(ThreadBiz.BS);
            //30秒超时后，用已有结果强制合并并回调
            Runnable overTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    // The timeout can race with a late response; under the lock, whichever runs
                    // second sees isCallback already set and does nothing.
                    lock.lock();
                    if (!isCallback.get()) {
                        // Passing true fills whichever side has not answered with an empty
                        // QueryResp, so this call always merges and delivers code 0.
                        if (assembleAndCallback(mPullPushVitaClient, mDefaultQueryResp, callback, true)) {
                            Logger.i(TAG, "query overtime, force callback");
                            isCallback.compareAndSet(false, true);
                        }
                    }
                    lock.unlock();
                }
            };
            //以 isCallback 为 token，合并回调后会被移除
            threadHandler.handler.postDelayed(overTimeRunnable, isCallback, 30 * 1000);
        } else {
            // With the switch off the caller's callback is passed straight through, with no
            // merging and no timeout.
            defaultVitaClient.query(req, callback);
        }
    }

    @NonNull
    private QueryReq buildV3QueryReq(@NonNull QueryReq req) {
        // A fresh request copies indices and virtual versions, so the pull-push client still gets
        // index data even when no component qualifies.
        QueryReq queryReq = new QueryReq();
        queryReq.setIndices(req.getIndices());
        queryReq.setVirtualVersions(req.getVirtualVersions());
        List<UpdateComp> updateComps = new ArrayList<>();
        //V3 组件列表
        List<String> v3CompList = V3CompUtils.provideV3CompList();
        // With no V3 list the components are never set, leaving whatever a new QueryReq holds by
        // default.
        if (CommandCommands.isEmpty(v3CompList)) {
            return queryReq;
        }
        // Example: request components a, b, c with V3 list b, x gives a pull-push request holding
        // only b, in the caller's order.
        for (UpdateComp comp : req.getComponents()) {
            //取交集
            if (v3CompList.contains(comp.name)) {
                updateComps.add(comp);
            }
        }
        queryReq.setComponents(updateComps);
        return queryReq;
    }

    public void handlePullPushResp(final Lock lock,
                            AtomicReference<QueryResp> mPullPushVitaClient,
                            AtomicBoolean isCallback,
                            AtomicReference<QueryResp> mDefaultQueryResp,
                            Callback<QueryResp> callback,
                            int code,
                            QueryResp queryResp
    ) {
        lock.lock();
        Logger.i(TAG, "receive pull push queryResp, code : %s", code);
        // A null answer is stored as an empty QueryResp, so a failed side still counts as answered
        // and the merge does not wait for the timeout.
        mPullPushVitaClient.set(queryResp == null ? new QueryResp() : queryResp);
        if (!isCallback.get()) {
            // Merges only if the default side has also answered; otherwise it returns false and
            // the other handler or the timeout delivers later.
            if (assembleAndCallback(mPullPushVitaClient, mDefaultQueryResp, callback)) {
                isCallback.compareAndSet(false, true);
                // Once the merged result is out, the pending timeout is cancelled through its
                // isCallback token.
                ThreadHandler threadHandler = HandlerBuilder.createHandler(ThreadBiz.BS);
                //已回调，移除超时任务
                threadHandler.handler.removeCallbacksAndMessages(isCallback);
            }
        }
        lock.unlock();
    }

    /**
     * description: 与handlePullPushResp方法对称，传入参数顺序不一样
     */
    public void handleDefaultResp(final Lock lock, AtomicReference<QueryResp> mDefaultQueryResp, AtomicBoolean isCallback, AtomicReference<QueryResp> mPullPushVitaClient, Callback<QueryResp> callback, int code, QueryResp queryResp) {
        // Fills the default slot; whichever of the two handlers runs second is the one that
        // merges, delivers and cancels the timeout.
        lock.lock();
        Logger.i(TAG, "receive default queryResp, code : %s", code);
        mDefaultQueryResp.set(queryResp == null ? new QueryResp() : queryResp);
        if (!isCallback.get()) {
            if (assembleAndCallback(mPullPushVitaClient, mDefaultQueryResp, callback)) {
                isCallback.compareAndSet(false, true);
                ThreadHandler threadHandler = HandlerBuilder.createHandler(ThreadBiz.BS);
                threadHandler.handler.removeCallbacksAndMessages(isCallback);
            }
        }
        lock.unlock();
    }

    //不补齐缺失结果，两方都返回后才合并
    private boolean assembleAndCallback(@NonNull AtomicReference<QueryResp> mPullPushResp,
                                        @NonNull AtomicReference<QueryResp> mDefaultQueryResp,
                                        @NonNull Callback<QueryResp> callback) {
        return assembleAndCallback(mPullPushResp, mDefaultQueryResp, callback, false);
    }

    /**
     * Merges only when both slots are non-null and clears both, so the same results cannot be
     * merged twice; it always reports code 0, whatever codes the clients gave.
     */
    private boolean assembleAndCallback(@NonNull AtomicReference<QueryResp> mPullPushResp,
                                        @NonNull AtomicReference<QueryResp> mDefaultQueryResp,
                                        @NonNull Callback<QueryResp> callback,
                                        boolean forceBothType) {
        Logger.i(TAG, "try to merge resp");
        QueryResp queryResp = new QueryResp();
        QueryResp defaultResp = mDefaultQueryResp.get();
        QueryResp pullPushResp = mPullPushResp.get();

        //强制合并时，用空结果补齐缺失的一方
        if (forceBothType) {
            if (defaultResp == null) {
                defaultResp = new QueryResp();
            }
            if (pullPushResp == null) {
                pullPushResp = new QueryResp();
            }
        }
        if (defaultResp != null && pullPushResp != null) {
            Logger.i(TAG, "query complete,  merge resp and callback");
            mDefaultQueryResp.set(null);
            mPullPushResp.set(null);
            //两个QueryResp结果的AbandonList被放到同一个Set里，覆盖重复的值
            Set<String> abandonList = new HashSet<>(defaultResp.getAbandonList());
            abandonList.addAll(pullPushResp.getAbandonList());
            queryResp.setAbandonList(new ArrayList<>(abandonList));

            Map<String, RemoteComponentInfo> latestComponents = new HashMap<>();
            //按组件名记录默认结果的组件
            for (RemoteComponentInfo latestComponentInfo : defaultResp.getLatestComponents()) {
                latestComponents.put(latestComponentInfo.uniqueName, latestComponentInfo);
            }
            // Example with V3 list b: default gives a@1 and b@1, pull-push gives b@2 and c@3, so
            // the result is a@1 and b@2, and c is dropped as not V3. The output order follows
            // HashMap iteration, not either input.
            List<String> v3CompList = V3CompUtils.provideV3CompList();
            if (!CommandCommands.isEmpty(v3CompList)) {
                for (RemoteComponentInfo latestComponent : pullPushResp.getLatestComponents()) {
                    if (v3CompList.contains(latestComponent.uniqueName)) {
                        //V3 组件使用 pull push 的结果覆盖默认结果
                        latestComponents.put(latestComponent.uniqueName, latestComponent);
                    }
                }
            }
            queryResp.setLatestComponents(new ArrayList<>(latestComponents.values()));

            //组件索引列表
            Map<String, OfflineIndexComponentInfo> indices = new HashMap<>();
            for (OfflineIndexComponentInfo index : defaultResp.getIndices()) {
                indices.put(index.getUniqueName(), index);
            }
            for (OfflineIndexComponentInfo index : pullPushResp.getIndices()) {
                indices.put(index.getUniqueName(), index);
            }
            queryResp.setIndices(new ArrayList<>(indices.values()));

            // The help message is taken from the pull-push answer only; the default answer's help
            // message is dropped.
            queryResp.setHelpMsg(pullPushResp.getHelpMsg());

            callback.onCallback(0, queryResp);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void fetch(@NonNull FetchReq req, @NonNull Callback<FetchResp> callback) {
        // Pull-push is used only when the fetch switch is on and every key is in the V3 list; a
        // mix of V3 and other keys goes entirely to the default client.
        if (ABUtils.enablePullPushVitaClientFetch() && isV3Fetch(req.getComponentKeys())) {
            Logger.i(TAG, "use pull push combination to fetch %s", Arrays.toString(req.getComponentKeys().toArray()));
            //失败时回退到默认 client
            pullPushVitaClient.fetch(req, (code, fetchResp) -> {
                // A non-zero code retries the same request on the default client with the caller's
                // callback, so the caller sees only the fallback's result.
                if (code == 0) {
                    callback.onCallback(code, fetchResp);
                } else {
                    Logger.i(TAG, "pull push fetch error : %s, do defaultVitaClient fetch instead", code);
                    defaultVitaClient.fetch(req, callback);
                }
            });
        } else {
            defaultVitaClient.fetch(req, callback);
        }
    }

    private boolean isV3Fetch(List<String> componentKeys) {
        List<String> v3Statuses = V3CompUtils.provideV3CompList();
        // A null or empty V3 list means nothing counts as V3. An empty key list with a non-empty
        // V3 list counts as a V3 fetch, since the loop never finds a miss.
        if (v3Statuses == null || v3Statuses.size() == 0) {
            return false;
        }
        for (String componentKey : componentKeys) {
            if (!v3Statuses.contains(componentKey)) {
                return false;
            }
        }
        return true;
    }
}
