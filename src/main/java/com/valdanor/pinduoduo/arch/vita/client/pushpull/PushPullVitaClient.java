/*
 * Implements the client's fetch and query for component meta info, choosing between two sources on
 * each call. When the caller is outside the titan process and that process is running, the request
 * goes by async IPC to a delegate there; otherwise MetaInfoDataCenter answers it in this process.
 * Both routes end in realFetchCallback or realQueryCallback. These prepare the component list and
 * hand it to CDNCheckHelper, so the caller's callback is reached only through FetchCheckCallback
 * or PullCheckCallback. Callbacks waiting on IPC are kept in two lists, so that a service
 * disconnect can fail them with code -2.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import android.app.PddActivityThread;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import cc.dorteza.ipcinvoker.IPCTask;
import cc.dorteza.ipcinvoker.IPCInvokeCallback;
import cc.dorteza.ipcinvoker.IPCBridgeManager;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.OfflineIndexComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.QueryReq;
import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn.CDNCheckHelper;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCAsyncMetaInfoFetchDelegate;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCAsyncMetaInfoQueryDelegate;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCFetchReq;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCFetchResp;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCQueryReq;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCQueryResp;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponent;
import com.valdanor.pinduoduo.arch.vita.utils.ProcessUtils;
import com.valdanor.pinduoduo.arch.vita.utils.V3CompUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.vita.pushpull.callback.FetchCheckCallback;
import com.valdanor.pinduoduo.vita.pushpull.callback.PullCheckCallback;

import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushPullVitaClient implements VitaClient {
    public static final int DEFAULT_CODE = 0;
    private static final String TAG = "Vita.PullPush.PushPullVitaClient";
    /**
     * Built once at class load from the current package name plus the ":titan" suffix, and used
     * both to bind and to address every IPC task.
     */
    private static final String TITAN_PROCESS = PddActivityThread.currentPackageName() + ":titan";
    /**
     * Set as IPCTask.timeout on every fetch and query task.
     */
    private static final int IPC_CONNECT_TIMEOUT = 500;
    /**
     * Callbacks whose IPC reply has not arrived yet. Each list is locked on itself, and an entry
     * leaves it either when its reply comes or when a disconnect drains it.
     */
    private final List<Callback<FetchResp>> executeFetchList = new ArrayList<>();
    private final List<Callback<QueryResp>> executeQueryList = new ArrayList<>();
    /**
     * Read and written only inside the synchronized ensureInit, so the process is bound once per
     * client instance.
     */
    private boolean init = false;

    /**
     * Runs at the start of every fetch and query, so the first call binds. The flag is set only
     * after bindProcess returns.
     */
    private synchronized void ensureInit() {
        if (init) {
            return;
        }
        IPCBridgeManager.bindProcess(TITAN_PROCESS, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.i(TAG, "onServiceConnected %s", name);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.i(TAG, "onServiceDisconnected %s", name);
                // Pending IPC callbacks will never be answered, fail them all
                synchronized (executeFetchList) {
                    Iterator<Callback<FetchResp>> iterator = executeFetchList.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onCallback(-2, null);
                        iterator.remove();
                    }
                }
                synchronized (executeQueryList) {
                    Iterator<Callback<QueryResp>> iterator = executeQueryList.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onCallback(-2, null);
                        iterator.remove();
                    }
                }
                // Runs after both lists are emptied, so the data center is refreshed only once
                // every pending caller has been failed.
                MetaInfoDataCenter.getInstance().refresh();
            }
        });
        init = true;
    }

    /**
     * A null response short-circuits to code -2 with no data. Otherwise each latest component has
     * its V3 info assembled in place, and the whole list goes to the CDN check with the flag
     * false.
     */
    private void realFetchCallback(@NonNull FetchReq req, FetchResp resp, Callback<FetchResp> callback) {
        if (resp == null) {
            callback.onCallback(-2, null);
            return;
        }
        List<RemoteComponentInfo> components = resp.getLatestComponents();
        for (RemoteComponentInfo remoteComponentInfo : components) {
            remoteComponentInfo.assembleV3Info();
        }
        CDNCheckHelper.check(components, false, new FetchCheckCallback(callback));
    }

    /**
     * Trims compList in place. Components not hit by V3CompUtils.isCompHitV3 are dropped, and
     * components already in the local index are dropped after possibly being queued for offline
     * handling. For example, if the index holds 1.0.0 and the remote has 1.2.0 with status 2, the
     * component goes to offlineIndexCompList; with status 1 it is only removed. Whatever remains
     * is V3-hit and not indexed, and it is CDN-checked with the flag true.
     */
    private void realQueryCallback(@NonNull QueryReq req, @NonNull QueryResp resp, Callback<QueryResp> callback) {
        List<RemoteComponentInfo> compList = resp.getLatestComponents();
        ArrayList<OfflineIndexComponentInfo> offlineIndexCompList = new ArrayList<>();
        // An explicit iterator is used because entries are removed during the walk. A for-each
        // loop would throw ConcurrentModificationException.
        Iterator<RemoteComponentInfo> iterator = compList.iterator();
        while (iterator.hasNext()) {
            RemoteComponentInfo remoteInfo = iterator.next();
            if (!V3CompUtils.isCompHitV3(remoteInfo.uniqueName)) {
                iterator.remove();
                continue;
            }
            // Assembled before the index check, so that both the offline copy and the CDN-checked
            // entries carry V3 info.
            remoteInfo.assembleV3Info();
            IndexComponent indexComponent = VitaContext.getModuleProvider().indexFileManager().getIndexComponent(remoteInfo.uniqueName);
            if (indexComponent != null) {
                if (remoteInfo.releaseStatus == 2
                        && VersionUtils.leftLargerRightVersion(remoteInfo.version, indexComponent.getVersion())) {
                    offlineIndexCompList.add(OfflineIndexComponentInfo.fromV3RemoteComp(remoteInfo));
                }
                // Indexed components are removed whether or not they were queued as offline, so
                // only unindexed ones reach the CDN check.
                iterator.remove();
            }
        }
        CDNCheckHelper.check(compList, true, new PullCheckCallback(offlineIndexCompList, resp, callback));
    }

    @Override
    public void fetch(@NonNull FetchReq req, @NonNull Callback<FetchResp> callback) {
        ensureInit();
        boolean isInTitanProcess = ProcessUtils.isTitanProcess();
        // IPC is used only from a non-titan process while titan is running; inside titan, or when
        // it is down, the local data center is used.
        if (!isInTitanProcess && ConfigUtils.isProcessRunning(TITAN_PROCESS)) {
            // Registered before execute so that a disconnect during the call can still fail this
            // callback.
            synchronized (executeFetchList) {
                executeFetchList.add(callback);
            }
            IPCTask task = new IPCTask();
            task.processName = TITAN_PROCESS;
            task.timeout = IPC_CONNECT_TIMEOUT;
            task.keepAlive = true;
            IPCTask.Builder builder = new IPCTask.Builder<>(task, IPCAsyncMetaInfoFetchDelegate.class);
            builder.response = new IPCFetchResp();
            builder.async = true;
            builder.request = new IPCFetchReq(req);
            // Removing the callback first means a later disconnect will not invoke it for this
            // request.
            builder.callback = (IPCInvokeCallback<IPCFetchResp>) resp -> {
                synchronized (executeFetchList) {
                    executeFetchList.remove(callback);
                }
                // A null IPC reply is replaced by an empty one so the log line can read errorCode.
                // realFetchCallback turns a null inner response into code -2.
                if (resp == null) {
                    resp = new IPCFetchResp();
                }
                Logger.i(TAG, "ipc fetch finish , code = %s", resp.errorCode);
                realFetchCallback(req, resp.getFetchResp(), callback);
            };
            builder.execute();
        } else {
            Logger.i(TAG, "metaComp is invalid, do query instead");
            // The local result code is not passed on; realFetchCallback decides only by whether
            // the response is null.
            MetaInfoDataCenter.getInstance().getFetchResult(req, (resCode, resp) -> realFetchCallback(req, resp, callback));
        }
    }

    @Override
    public void query(@NonNull QueryReq req, @NonNull Callback<QueryResp> callback) {
        ensureInit();
        boolean isInTitanProcess = ProcessUtils.isTitanProcess();
        if (!isInTitanProcess && ConfigUtils.isProcessRunning(TITAN_PROCESS)) {
            // As in fetch, the callback is tracked before the task runs so a disconnect can fail
            // it.
            synchronized (executeQueryList) {
                executeQueryList.add(callback);
            }
            IPCTask task = new IPCTask();
            task.processName = TITAN_PROCESS;
            task.timeout = IPC_CONNECT_TIMEOUT;
            task.keepAlive = true;
            IPCTask.Builder builder = new IPCTask.Builder<>(task, IPCAsyncMetaInfoQueryDelegate.class);
            builder.request = new IPCQueryReq(req);
            builder.response = new IPCQueryResp();
            builder.async = true;
            // Mirrors the fetch reply handling: the callback is untracked first, and a null reply
            // becomes an empty IPCQueryResp.
            builder.callback = (IPCInvokeCallback<IPCQueryResp>) resp -> {
                synchronized (executeQueryList) {
                    executeQueryList.remove(callback);
                }
                if (resp == null) {
                    resp = new IPCQueryResp();
                }
                Logger.i(TAG, "ipc query finish , code = %s", resp.errorCode);
                realQueryCallback(req, resp.getQueryResp(), callback);
            };
            builder.execute();
        } else {
            Logger.i(TAG, "metaComp is invalid, do query instead");
            // Local path; the response is handed straight to realQueryCallback, which prepares it
            // as on the IPC route.
            MetaInfoDataCenter.getInstance().getQueryResult(req, (resCode, resp) -> realQueryCallback(req, resp, callback));
        }
    }
}
