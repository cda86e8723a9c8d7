/*
 * Unpacks a FetchEndInfo's compId, result and errorMsg into the three-argument onFetchEnd call on
 * the given listener.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.IFetcherListener;

public final class FetcherListenerKt {
    public static final void onFetchEnd(IFetcherListener iFetcherListener, IFetcherListener.FetchEndInfo fetchEndInfo) {
        iFetcherListener.onFetchEnd(fetchEndInfo.compId, fetchEndInfo.result, fetchEndInfo.errorMsg);
    }
}
