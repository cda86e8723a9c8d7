/*
 * Bridges a fetch result back over IPC. onCallback casts info to FetchResp, wraps it in an
 * IPCFetchResp carrying the result code, logs the latest components, and passes the wrapper to the
 * IPC listener.
 */
package com.valdanor.pinduoduo.vita.pushpull.ipc.callback;

import cc.dorteza.ipcinvoker.IPCInvokeCallback;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.callback.Callback;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCFetchResp;

import java.util.Arrays;

public final class IpcFetchCallback implements Callback {
    public final IPCInvokeCallback<IPCFetchResp> listener;

    public IpcFetchCallback(IPCInvokeCallback<IPCFetchResp> listener) {
        this.listener = listener;
    }

    @Override
    public final void onCallback(int code, Object info) {
        // Any info that is not a FetchResp throws ClassCastException here, and the listener is
        // then never called.
        FetchResp fetchResp = (FetchResp) info;
        IPCFetchResp output = new IPCFetchResp(fetchResp);
        output.errorCode = code;
        Logger.i("Vita.PullPush.IPCAsyncMetaInfoFetchDelegate", "fetchList, code : %s, info : %s", code, Arrays.toString(fetchResp.getLatestComponents().toArray()));
        this.listener.onCallback(output);
    }
}
