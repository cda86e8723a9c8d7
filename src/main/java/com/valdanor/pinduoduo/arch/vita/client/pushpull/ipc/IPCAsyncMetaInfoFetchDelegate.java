/*
 * Handles a metadata fetch request that arrives over IPC. The parcelled request is turned back
 * into a FetchReq and passed to the MetaInfoDataCenter singleton. The IPC callback is wrapped in
 * an IpcFetchCallback, so the data center's answer travels back to the calling process
 * asynchronously.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc;

import androidx.annotation.Nullable;

import cc.dorteza.ipcinvoker.annotation.Singleton;
import cc.dorteza.ipcinvoker.IPCAsyncInvokeTask;
import cc.dorteza.ipcinvoker.IPCInvokeCallback;

import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter;
import com.valdanor.pinduoduo.vita.pushpull.ipc.callback.IpcFetchCallback;

@Singleton
public class IPCAsyncMetaInfoFetchDelegate implements IPCAsyncInvokeTask<IPCFetchReq, IPCFetchResp> {

    private static final String TAG = "Vita.PullPush.IPCAsyncMetaInfoFetchDelegate";

    @Override
    public void invoke(@Nullable IPCFetchReq fetchReq, IPCInvokeCallback<IPCFetchResp> responseCallback) {
        // If either the request or the callback is null, nothing is called and no response is
        // produced.
        if (fetchReq != null) {
            if(responseCallback != null) {
                VitaManager.get();
                MetaInfoDataCenter.getInstance().getFetchResult(fetchReq.getFetchReq(), new IpcFetchCallback(responseCallback));
            }
        }
    }
}
