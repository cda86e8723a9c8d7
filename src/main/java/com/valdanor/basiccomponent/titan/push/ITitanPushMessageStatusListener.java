/*
 * Declares callbacks for two status stages of a push message: confirmed and handled. Each callback
 * gets a possibly null message id and a success flag. PLACE_HOLDER is a ready-made implementation
 * that only writes both events to the info log, so a caller can hold it instead of null.
 */
package com.valdanor.basiccomponent.titan.push;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

/**
 * Push消息状态监听
 */
public interface ITitanPushMessageStatusListener {
    ITitanPushMessageStatusListener PLACE_HOLDER = new ITitanPushMessageStatusListener() {
        @Override
        public void onPushMsgConfirmed(@Nullable String msgID, boolean isSucc) {
            Logger.i("ITitanPushMessageStatusListener", "onPushMsgConfirmed msgId:%s, succ:%s", msgID, isSucc);
        }

        @Override
        public void onPushMsgHandled(@Nullable String msgID, boolean isSucc) {
            Logger.i("ITitanPushMessageStatusListener", "onPushMsgHandled msgId:%s, handled:%s", msgID, isSucc);
        }
    };

    /**
     * 消息已被确认
     *
     * @param msgId  消息id
     * @param isSucc 是否成功
     */
    void onPushMsgConfirmed(@Nullable String msgId, boolean isSucc);


    /**
     * 消息已被处理
     *
     * @param msgId  消息id
     * @param isSucc 是否处理成功
     */
    void onPushMsgHandled(@Nullable String msgId, boolean isSucc);
}
