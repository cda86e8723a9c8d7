/*
 * Bridges a query result back over IPC. onCallback casts info to QueryResp, wraps it in an
 * IPCQueryResp carrying the result code, logs the latest components, and passes the wrapper to the
 * IPC listener.
 */
package com.valdanor.pinduoduo.vita.pushpull.ipc.callback;

import cc.dorteza.ipcinvoker.IPCInvokeCallback;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.callback.Callback;
import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.ipc.IPCQueryResp;

import java.util.Arrays;

public final class IpcQueryCallback implements Callback {
    public final IPCInvokeCallback<IPCQueryResp> listener;

    public IpcQueryCallback(IPCInvokeCallback<IPCQueryResp> listener) {
        this.listener = listener;
    }

    @Override
    public final void onCallback(int code, Object info) {
        // Any info that is not a QueryResp throws ClassCastException here, and the listener is
        // then never called.
        QueryResp queryResp = (QueryResp) info;
        IPCQueryResp output = new IPCQueryResp(queryResp);
        output.errorCode = code;
        Logger.i("Vita.PullPush.IPCAsyncMetaInfoQueryDelegate", "getAutoUpgradeList, code : %s, info : %s", code, Arrays.toString(queryResp.getLatestComponents().toArray()));
        this.listener.onCallback(output);
    }
}
