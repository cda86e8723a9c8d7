/*
 * A shared Consumer that logs the error code of a failed push that is followed by a pull.
 */
package com.valdanor.pinduoduo.vita.pushpull.callback;

import androidx.core.util.Consumer;

import com.valdanor.core.log.Logger;

/**
 * 支持直接外部使用的日志打印回调
 */
public final class PushFailLogTask implements Consumer<Integer> {

    /**
     * It holds no state, so this one instance can serve every caller.
     */
    public static final PushFailLogTask instance = new PushFailLogTask();

    @Override
    public void accept(Integer errorCode) {
        Logger.i("Vita.PullPush.MetaInfoDataCenter", "push failed and do pull, errorCode : %s", errorCode);
    }
}
