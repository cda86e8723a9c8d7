/*
 * Collects component ids and fetch options through chained setters. fetch() then packs them into a
 * FetchRequestInfo and hands it to the VitaFetcher from VitaContext's module provider. Setters can
 * be called in any order before fetch. compId and compIdList append to one list, so ids accumulate
 * and duplicates are kept.
 */
package com.valdanor.pinduoduo.arch.vita;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.model.FetchRequestInfo;
import com.valdanor.pinduoduo.arch.vita.model.VitaFetchReq;
import com.valdanor.pinduoduo.arch.vita.module.VitaFetcher;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.ArrayList;
import java.util.List;

public class VitaFetchBuilder {
    private static final String TAG = "Vita.VitaFetchBuilder";
    @NonNull
    private final List<String> compIdList = new ArrayList<>();
    /**
     * Stays null unless listener() is called; null is passed on as is.
     */
    @Nullable
    private IFetcherListener listener = null;
    private boolean immediate = false;
    /**
     * Null until bizType() is called; fetch() checks it only for emptiness.
     */
    private String bizType = null;
    private boolean allowBackgroundDownload = false;

    /**
     * 允许后台拉取
     *
     * @param allowBackgroundDownload true允许后台，false不允许
     * @return VitaFetchBuilder
     */
    @NonNull
    public VitaFetchBuilder allowBackgroundDownload(boolean allowBackgroundDownload) {
        this.allowBackgroundDownload = allowBackgroundDownload;
        return this;
    }

    /**
     * 业务类型
     *
     * @param bizType            业务类型
     * @return VitaFetchBuilder
     */
    @NonNull
    public VitaFetchBuilder bizType(@NonNull String bizType) {
        this.bizType = bizType;
        return this;
    }

    /**
     * 组件Id
     *
     * @param compId             组件名
     * @return VitaFetchBuilder
     */
    @NonNull
    public VitaFetchBuilder compId(@NonNull String compId) {
        this.compIdList.add(compId);
        return this;
    }

    /**
     * 组件List
     *
     * @param compIdList 组件名集合
     * @return VitaFetchBuilder
     */
    @NonNull
    public VitaFetchBuilder compIdList(@NonNull List<String> compIdList) {
        // A null or empty list is skipped, leaving ids added earlier untouched.
        if (!CommandCommands.isNullOrEmpty(compIdList)) {
            this.compIdList.addAll(compIdList);
        }
        return this;
    }
    
    /**
     * 发起请求
     */
    @NonNull
    public VitaFetchReq fetch() {
        VitaFetchReq req = new VitaFetchReq();
        // With no ids, no fetch starts, and the caller still gets a new, empty VitaFetchReq.
        if (compIdList.isEmpty()) {
            Logger.w(TAG, "compIdList is EMPTY!");
            return req;
        }
        // When VitaContext.isDebug() is false, a missing bizType only logs a warning and the fetch
        // continues with a null or empty bizType; in debug mode it throws instead.
        if (TextUtils.isEmpty(this.bizType)) {
            Logger.w(TAG, "bizType could NOT be empty when fetch component!");
            if (VitaContext.isDebug())
                throw new RuntimeException("bizType could NOT be empty, please invoke bizType() to show what biz you are.");
        }
        VitaFetcher fetcher = VitaContext.getModuleProvider().vitaFetcher();
        final FetchRequestInfo info;
        // The start time is taken here, at fetch time. The numeric argument is 8 when immediate
        // and 2 otherwise, so immediate(true) yields 8.
        info = new FetchRequestInfo(listener, immediate, System.currentTimeMillis(), (immediate ? 8 : 2), compIdList, allowBackgroundDownload, bizType);

        fetcher.fetch(info);
        // Returns the same new object built at the top; the request details go only to the
        // fetcher.
        return req;
    }

    /**
     * 是否立即拉取
     *
     * @param immediate          是否立即拉取
     * @return VitaFetchBuilder
     */
    @NonNull
    public VitaFetchBuilder immediate(boolean immediate) {
        this.immediate = immediate;
        return this;
    }

    /**
     * 监听器，接受拉取的回调
     *
     * @param listener           监听对象
     * @return VitaFetchBuilder
     */
    @NonNull
    public VitaFetchBuilder listener(@Nullable IFetcherListener listener) {
        this.listener = listener;
        return this;
    }
}
