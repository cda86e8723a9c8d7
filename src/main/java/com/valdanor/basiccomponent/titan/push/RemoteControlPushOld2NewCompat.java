/*
 * Routes pushes for old remote-control action ids through Titan push dispatch. register converts
 * an action id to its bizType and attaches one shared PushHandler. On delivery, the handler
 * converts the bizType back to the action id and passes the text body to
 * TitanUnicastActionProvider, returning that provider's result.
 */
package com.valdanor.basiccomponent.titan.push;

import android.text.TextUtils;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.core.log.Logger;

/**
 * 远控的push兼容类
 */

public class RemoteControlPushOld2NewCompat {
    private static final String TAG = "RemoteControlPushCompat";

    private static PushHandler pushHandler = new PushHandler();


    /**
     * 注册消息使用方无需调用{@link Titan#registerTitanPushHandler} 方法注册
     *
     * @param actionId 消息类型，详见{@link com.valdanor.basiccomponent.titan.push.TitanUnicastActionProvider}
     */
    public static void register(int actionId) {
        // Action id 1 registers under bizType 14. An id missing from the map, such as 30,
        // registers under bizType 30.
        int bizType = PushTypeMap.actionId2BizType(actionId);
        Logger.i(TAG, "register actionId:%d, bizType:%d", actionId, bizType);
        Titan.registerTitanPushHandler(bizType, pushHandler);
    }

    /**
     * 取消注册
     *
     * @param actionId 消息类型，详见{@link com.valdanor.basiccomponent.titan.push.TitanUnicastActionProvider}
     */

    public static void unregister(int actionId) {
        int bizType = PushTypeMap.actionId2BizType(actionId);
        Logger.i(TAG, "unregister actionId:%d, bizType:%d", actionId, bizType);
        Titan.unregisterAllTitanPushHandler(bizType);
    }


    public static class PushHandler implements ITitanPushHandler {
        private PushHandler() {}

        @Override
        public boolean handleMessage(TitanPushMessage msg) {
            // A null message or empty body is rejected before any mapping, so
            // TitanUnicastActionProvider is only called with non-empty text.
            if (msg == null || TextUtils.isEmpty(msg.msgBody)) {
                Logger.e(TAG, "handleMessage but msg empty");
                return false;
            }

            int actionId = PushTypeMap.bizType2ActionId(msg.bizType);
            Logger.i(TAG, "handleMessage actionId:%d, bizType:%d", actionId, msg.bizType);
            return TitanUnicastActionProvider.handleMessage(actionId, msg.msgBody);
        }
    }


}
