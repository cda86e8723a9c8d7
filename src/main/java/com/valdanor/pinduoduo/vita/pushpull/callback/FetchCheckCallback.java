/*
 * Turns a finished CDN check into a FetchResp for a VitaClient callback. onCallback logs the check
 * code and sets the valid indices as latest components. It sets a fixed delay time of 1000 and a
 * help message, then passes the response on.
 */
package com.valdanor.pinduoduo.vita.pushpull.callback;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.FetchResp;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn.CDNCheckHelper;

import java.util.List;

/**
 * fetch 接口的后续处理
 */
public final class FetchCheckCallback implements CDNCheckHelper.CDNCheckCallback {
    public final VitaClient.Callback callback;

    public FetchCheckCallback(VitaClient.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(int code, List validIndices) {
        Logger.i("Vita.PullPush.PushPullVitaClient", "finish cdn check, code %s", code);

        FetchResp fetchResp = new FetchResp();
        fetchResp.setLatestComponents(validIndices);
        fetchResp.setDelayTime(1000);
        fetchResp.setHelpMsg("update from local meta info");

        // Code 0 is passed on whatever check code arrived; that code reaches only the log.
        callback.onCallback(0, fetchResp);
    }
}
