/*
 * Builds the reply to a pull once a CDN check finishes. The indices and original QueryResp given
 * at construction are merged with the check's valid indices into a fresh QueryResp for the
 * VitaClient callback.
 */
package com.valdanor.pinduoduo.vita.pushpull.callback;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.QueryResp;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn.CDNCheckHelper;

import java.util.List;

/**
 * CDN 检查完成后，以本地元信息构造 QueryResp 并回调
 */
public final class PullCheckCallback implements CDNCheckHelper.CDNCheckCallback {

    public final List indices;
    public final QueryResp queryResp;
    public final VitaClient.Callback callback;

    public PullCheckCallback(List indices, QueryResp queryResp, VitaClient.Callback callback) {
        this.indices = indices;
        this.queryResp = queryResp;
        this.callback = callback;
    }

    @Override
    public void onCallback(int code, List validIndices) {
        Logger.i("Vita.PullPush.PushPullVitaClient", "finish cdn check, code %s", code);

        // The local queryResp shadows the field, so the original response is read through
        // this.queryResp. Only its abandon list is carried over; its other fields are not copied.
        QueryResp queryResp = new QueryResp();
        queryResp.setIndices(indices);
        queryResp.setAbandonList(this.queryResp.getAbandonList());
        queryResp.setLatestComponents(validIndices);
        queryResp.setHelpMsg("update from local meta info");

        // Code 0 is passed on for any check code, which is only logged.
        callback.onCallback(0, queryResp);
    }
}
