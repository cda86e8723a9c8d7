/*
 * Bridges old Inbox receivers onto Titan push dispatch. registerInbox stores the Inbox under its
 * bizType in a shared concurrent map and registers one shared PushHandler with Titan for that
 * type. When a push arrives, PushHandler looks up the Inbox by the message's bizType, rebuilds an
 * InboxMessage from the push fields and hands it over. The map holds one Inbox per bizType, so
 * registering a second Inbox for the same type replaces the first.
 */
package com.valdanor.basiccomponent.titan.push;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.inbox.Inbox;
import com.valdanor.basiccomponent.titan.inbox.InboxMessage;
import com.valdanor.core.log.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Inbox的push兼容类
 */

public class InboxPushOld2NewCompat {
    private static final String TAG = "InboxPushOld2NewCompat";

    /**
     * One stateless handler instance serves every registered type and finds its target through
     * bizTypeInboxMap.
     */
    private static PushHandler pushHandler = new PushHandler();

    private static ConcurrentHashMap<Integer, Inbox> bizTypeInboxMap = new ConcurrentHashMap<>();


    /**
     * 注册Inbox消息(老类型)使用方无需调用{@link Titan#registerTitanPushHandler} 方法注册
     *
     * @param inboxMsgType 需要注册的Inbox 消息类型
     * @param inbox        消息处理器
     */
    public static void registerInbox(int inboxMsgType, Inbox inbox) {
        Logger.i(TAG, "registerInbox type:%d, inbox:%s", inboxMsgType, inbox);
        if (inbox == null) {
            Logger.e(TAG, "registerInbox type:%d, but inbox null", inboxMsgType);
            return;
        }
        // inboxType2BizType is an identity mapping, so inbox type 5 is stored and registered as
        // bizType 5.
        int bizType = PushTypeMap.inboxType2BizType(inboxMsgType);
        bizTypeInboxMap.put(bizType, inbox);
        Titan.registerTitanPushHandler(bizType, pushHandler);
    }

    /**
     * 取消注册Inbox消息(老类型)
     *
     * @param inboxMsgType 需要取消注册的Inbox 消息类型
     * @param inbox        消息处理器
     */

    public static void unregisterInbox(int inboxMsgType, Inbox inbox) {
        Logger.i(TAG, "unregisterInbox type:%d, inbox:%s", inboxMsgType, inbox);
        int bizType = PushTypeMap.inboxType2BizType(inboxMsgType);
        bizTypeInboxMap.remove(bizType);

        // Removes every handler the dispatcher holds for this bizType, not only the shared
        // PushHandler.
        TitanPushDispatcher.unregisterAllHandler(bizType);
    }


    public static class PushHandler implements ITitanPushHandler {
        private PushHandler() {}

        @Override
        public boolean handleMessage(TitanPushMessage msg) {
            if (msg == null) {
                return false;
            }
            Inbox inbox = bizTypeInboxMap.get(msg.bizType);
            if (inbox == null) {
                Logger.e(TAG, "handleMessage type:%d, but inbox null", msg.bizType);
                return false;
            }

            InboxMessage inboxMsg = new InboxMessage();
            // bizType2InboxType is also an identity mapping. A non-positive bizType therefore
            // leaves the InboxMessage type unset and only logs an error.
            int inboxType = PushTypeMap.bizType2InboxType(msg.bizType);
            if (inboxType > 0) {
                inboxMsg.setType(inboxType);
            } else {
                Logger.e(TAG, "handleMessage type:%d, bizType:%d not found", inboxType, msg.bizType);
            }
            inboxMsg.setSubType(msg.subBizType);
            // A push message has no offset field, so -1 is filled in.
            inboxMsg.setOffset(-1L);
            inboxMsg.setContent(msg.msgBody);

            inbox.didReceiveMessage(inboxMsg);

            // True is returned once the Inbox has been called; the Inbox itself reports no outcome
            // here.
            return true;
        }
    }


}
