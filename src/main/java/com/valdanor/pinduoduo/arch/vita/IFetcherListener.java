/*
 * Defines the callback that a component fetch reports its end to, along with the result vocabulary
 * it uses. A listener must implement the three-argument onFetchEnd. The FetchEndInfo overload has
 * a default that forwards this listener and the info to FetcherListenerKt. UpdateResult gives the
 * coarse outcome, ResultType the detailed cause, and FetchEndInfo bundles both with timing values.
 */
package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringHelper;
import com.valdanor.pinduoduo.vita.task.FetcherListenerKt;

public interface IFetcherListener {
    /**
     * 拉取结束的监听回调
     *
     * @param fetchInfo FetchEndInfo;
     */
    default void onFetchEnd(@NonNull FetchEndInfo fetchInfo) {
        // Delegates with this listener as the first argument, so implementers override this
        // overload only if they want the whole FetchEndInfo.
        FetcherListenerKt.onFetchEnd(this, fetchInfo);
    }

    /**
     * 拉取结束的监听回调
     *
     * @param compId    拉取的组件
     * @param result    结果
     * @param errorCode 错误码
     */
    void onFetchEnd(@NonNull String compId, @NonNull UpdateResult result, @Nullable String errorCode);

    /**
     * Gives the fine-grained reason for a fetch outcome, carried in ResultInfo and FetchEndInfo
     * alongside the coarser UpdateResult.
     */
    enum ResultType {
        SUCCESS, //完全成功
        SUCCESS_ADV, //当前组件提前结束
        NO_UPDATE_QPS, // qps过高--流控
        NO_UPDATE_API, // 没拉取到数据
        EXCEPTION_PROTECTION, // 过多异常的保护报错
        API_SENT_FAIL, // 接口发送异常
        APP_BACKGROUND, // 应用在后台
        NO_NETWORK, // 无网络
        API_RESULT_ERROR, // 拉取错误
        NO_UPDATE_LOCAL_NULL, // 本地包读取报错
        DOWNLOAD_CALLBACK_ERROR, // 下载回调错误
        PATCH_FAIL, // 合并/解压异常
        ALL_RETRY_FAIL, // 重试异常
        BLACK_LIST, // 触发黑名单
        DOWNLOAD_HANDLE_ERROR, // 下载前置处理异常
        VERIFY_FAIL, // 校验异常
        DOWNGRADE_ERROR, // 降级失败
        LOCK_WRITE_FAIL, // 获取文件锁异常
        OTHER_EXCEPTION // 其他异常
    }

    enum UpdateResult {
        NO_UPDATE,
        SUCCESS,
        FAIL,
    }

    /**
     * Holds a ResultType and its message as a plain pair; both fields are public and mutable.
     */
    class ResultInfo {
        public ResultType resultType;
        public String errorMsg;

        public ResultInfo(ResultType type, String msg) {
            this.resultType = type;
            this.errorMsg = msg;
        }
    }

    class FetchEndInfo {
        public String compId;
        public UpdateResult result;
        public String errorMsg;
        public ResultType resultType;
        /**
         * fetchToDownloadTime and downloadTime are stored as given; the constructor does no
         * checking or unit conversion.
         */
        public long fetchToDownloadTime;
        public long downloadTime;

        public FetchEndInfo(@NonNull String compId,
                            @NonNull UpdateResult result,
                            @Nullable String errorMsg,
                            ResultType resultType,
                            long fetchToDownloadTime,
                            long downloadTime) {
            this.compId = compId;
            this.result = result;
            this.errorMsg = errorMsg;
            this.resultType = resultType;
            this.fetchToDownloadTime = fetchToDownloadTime;
            this.downloadTime = downloadTime;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("FetchEndInfo{");
            sb.append("compId='");
            // Each StringHelper call gets the value, a closing character and the next field's
            // label. The output therefore lists compId, result, errorMsg, resultType,
            // fetchToDownloadTime and downloadTime in that order, ending with a brace.
            StringHelper.appendChar(sb, compId, '\'', ", result=");
            sb.append(result)
                    .append(", errorMsg='");
            StringHelper.appendChar(sb, errorMsg, '\'', ", resultType=");
            sb.append(resultType)
                    .append(", fetchToDownloadTime=")
                    .append(fetchToDownloadTime)
                    .append(", downloadTime=");
            return StringHelper.appendLongChar(sb, downloadTime, '}');
        }
    }
}
