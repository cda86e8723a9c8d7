/*
 * Keeps two static registries that map an action id to the handlers for unicast push messages. One
 * holds handlers that take a UnicastMessage, the other holds handlers that take only the message
 * body string. Callers register and unregister handlers per id. Either handleMessage overload
 * looks up both lists for the id and calls every UnicastMessage handler first, then every string
 * handler, reshaping the message for each kind. The result says whether at least one handler ran.
 * Handler lists are CopyOnWriteArrayList, so a dispatch loop walks a snapshot and is not disturbed
 * by a register or unregister on another thread.
 */
package com.valdanor.basiccomponent.titan.push;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description push消息处理的提供类，业务方注册handler
 */
public class TitanUnicastActionProvider {
    private final static String TAG = "TitanUnicastActionProvider";

    /**
     * Action id to handlers that receive only the message body string.
     */
    private static ConcurrentHashMap<Integer, CopyOnWriteArrayList<ITitanUnicastActionHandler>> actionHandlers = new ConcurrentHashMap<>();
    /**
     * Action id to handlers that receive a whole UnicastMessage; both handleMessage overloads call
     * these before the string handlers.
     */
    private static ConcurrentHashMap<Integer, CopyOnWriteArrayList<ITitanUnicastActionNewHandler>> actionNewHandlers = new ConcurrentHashMap<>();

    @Deprecated
    public static boolean handleMessage(final int actionId, String msg) {
        if (TextUtils.isEmpty(msg)) {
            Logger.e(TAG, "msg is empty, actionId:%d", actionId);
            return false;
        }

        Logger.i(TAG, "handlers handleMessage actionId:%d, msg:%s", actionId, msg);

        boolean hasHandler = false;
        // Each UnicastMessage handler gets its own new UnicastMessage with subType 0 and the raw
        // string as body, so a change one handler makes to its object does not reach the next
        // handler.
        CopyOnWriteArrayList<ITitanUnicastActionNewHandler> newHandlers = actionNewHandlers.get(actionId);
        if (newHandlers != null) {
            for (ITitanUnicastActionNewHandler handler : newHandlers) {
                Logger.i(TAG, "new handlers handleMessage handler:%s", handler);
                UnicastMessage unicastMessage = new UnicastMessage();
                unicastMessage.subType = 0;
                unicastMessage.msgBody = msg;
                handler.handleAction(unicastMessage);
                hasHandler = true;
            }
        }

        CopyOnWriteArrayList<ITitanUnicastActionHandler> oldHandlers = actionHandlers.get(actionId);
        if (oldHandlers != null) {
            for (ITitanUnicastActionHandler handler : oldHandlers) {
                Logger.i(TAG, "old handlers handleMessage handler:%s", handler);
                handler.handleAction(msg);
                hasHandler = true;
            }
        }

        // hasHandler is set only inside the loops, so a list that exists but is empty counts the
        // same as no list.
        if (!hasHandler) {
            Logger.e(TAG, "actionId:%d, msg:%s has no handlers", actionId, msg);
        }

        return hasHandler;
    }

    /**
     * 供实现类进行注册handler
     */
    @Deprecated
    public static void registerHandler(int actionId, ITitanUnicastActionHandler handler) {
        if (handler == null) {
            Logger.e(TAG, "registerHandler handler null");
            return;
        }
        Logger.i(TAG, "registerHandler actionId:%d, handler:%s", actionId, handler);

        // A missing list is created and stored by the put below. add keeps duplicates, so a
        // handler registered twice for one id is called twice per message.
        CopyOnWriteArrayList<ITitanUnicastActionHandler> tmpHandlers = actionHandlers.get(actionId);
        if (tmpHandlers == null) {
            tmpHandlers = new CopyOnWriteArrayList<>();
        }
        tmpHandlers.add(handler);
        actionHandlers.put(actionId, tmpHandlers);
    }

    /**
     * 供实现类进行注销handler, 传入null, 则清空所有handler
     */
    @Deprecated
    public static void unregisterHandler(int actionId, ITitanUnicastActionHandler handler) {
        Logger.i(TAG, "unregisterHandler actionId:%d, handler:%s", actionId, (handler != null ? handler : "null"));
        // A null handler drops the whole list for this id, not a single entry.
        if (handler == null) {
            actionHandlers.remove(actionId);
            return;
        }
        CopyOnWriteArrayList<ITitanUnicastActionHandler> tmpHandlers = actionHandlers.get(actionId);
        if (tmpHandlers == null) {
            Logger.i(TAG, "actionId:%d, tmpHandlers is null", actionId);
            return;
        }
        if (!tmpHandlers.contains(handler)) {
            Logger.w(TAG, "unregisterHandler but handler not match, handler:%s, tmpHandlers.size:%d", handler, tmpHandlers.size());
            return;
        }
        // List.remove takes out only the first match, so a handler registered twice stays in the
        // list once.
        tmpHandlers.remove(handler);
    }

    /**
     * 供实现类进行注册handler
     */
    public static void registerHandler(int actionId, ITitanUnicastActionNewHandler handler) {
        if (handler == null) {
            Logger.e(TAG, "registerHandler handler null");
            return;
        }
        Logger.i(TAG, "registerHandler actionId:%d, handler:%s", actionId, handler);

        // Same create-then-put path as the string-handler registration above, so duplicates are
        // kept here too.
        CopyOnWriteArrayList<ITitanUnicastActionNewHandler> tmpHandlers = actionNewHandlers.get(actionId);
        if (tmpHandlers == null) {
            tmpHandlers = new CopyOnWriteArrayList<>();
        }
        tmpHandlers.add(handler);
        actionNewHandlers.put(actionId, tmpHandlers);
    }

    /**
     * 供实现类进行注销handler, 传入null, 则清空所有handler
     */
    public static void unregisterHandler(int actionId, ITitanUnicastActionNewHandler handler) {
        Logger.i(TAG, "unregisterHandler actionId:%d, handler:%s", actionId, (handler != null ? handler : "null"));
        // A null handler drops every UnicastMessage handler for the id; string handlers for the id
        // are not touched.
        if (handler == null) {
            actionNewHandlers.remove(actionId);
            return;
        }
        CopyOnWriteArrayList<ITitanUnicastActionNewHandler> tmpHandlers = actionNewHandlers.get(actionId);
        if (tmpHandlers == null) {
            Logger.i(TAG, "actionId:%d, tmpHandlers is null", actionId);
            return;
        }
        if (!tmpHandlers.contains(handler)) {
            Logger.w(TAG, "unregisterHandler but handler not match, handler:%s, tmpHandlers.size:%d", handler, tmpHandlers.size());
            return;
        }
        tmpHandlers.remove(handler);
    }

    /**
     * 供调用侧消息分发
     */
    public static boolean handleMessage(final int actionId, UnicastMessage msg) {
        // Rejects a null message or an empty body before any lookup, and returns false without
        // logging a missing handler.
        if (msg == null || TextUtils.isEmpty(msg.msgBody)) {
            Logger.e(TAG, "msg is empty, actionId:%d", actionId);
            return false;
        }

        Logger.i(TAG, "handlers handleMessage actionId:%d, unicast msg:%s", actionId, msg);

        boolean hasHandler = false;
        CopyOnWriteArrayList<ITitanUnicastActionNewHandler> newHandlers = actionNewHandlers.get(actionId);
        if (newHandlers != null) {
            for (ITitanUnicastActionNewHandler handler : newHandlers) {
                Logger.i(TAG, "new handlers handleMessage handler:%s", handler);
                handler.handleAction(msg);
                hasHandler = true;
            }
        }

        CopyOnWriteArrayList<ITitanUnicastActionHandler> oldHandlers = actionHandlers.get(actionId);
        if (oldHandlers != null) {
            for (ITitanUnicastActionHandler handler : oldHandlers) {
                Logger.i(TAG, "old handlers handleMessage handler:%s", handler);
                // String handlers see only msgBody; subType and any other fields of the message
                // are not passed to them.
                handler.handleAction(msg.msgBody);
                hasHandler = true;
            }
        }

        if (!hasHandler) {
            Logger.e(TAG, "actionId:%d, msg:%s has no handlers", actionId, msg);
        }

        return hasHandler;
    }
}
