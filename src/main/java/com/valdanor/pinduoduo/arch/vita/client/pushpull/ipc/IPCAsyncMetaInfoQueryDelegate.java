/*
 * Handles a metadata query request that arrives over IPC. The parcelled request is turned back
 * into a QueryReq and passed to the MetaInfoDataCenter singleton. The IPC callback is wrapped in
 * an IpcQueryCallback, so the data center's answer travels back to the calling process
 * asynchronously.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc;

import androidx.annotation.Nullable;

import cc.dorteza.ipcinvoker.annotation.Singleton;
import cc.dorteza.ipcinvoker.IPCAsyncInvokeTask;
import cc.dorteza.ipcinvoker.IPCInvokeCallback;

import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter;
import com.valdanor.pinduoduo.vita.pushpull.ipc.callback.IpcQueryCallback;

@Singleton
public class IPCAsyncMetaInfoQueryDelegate implements IPCAsyncInvokeTask<IPCQueryReq, IPCQueryResp> {

    private static final String TAG = "Vita.PullPush.IPCAsyncMetaInfoQueryDelegate";


    @Override
    public void invoke(@Nullable IPCQueryReq queryReq, IPCInvokeCallback<IPCQueryResp> responseCallback) {
        // If either the request or the callback is null, nothing is called and no response is
        // produced.
        if (queryReq != null) {
            if(responseCallback != null) {
                VitaManager.get();
                MetaInfoDataCenter.getInstance().getQueryResult(queryReq.getQueryReq(), new IpcQueryCallback(responseCallback));
            }
        }

    }
}
