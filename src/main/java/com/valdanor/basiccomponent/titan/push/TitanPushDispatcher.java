/*
 * Central registry and fan-out for Titan push messages. Two parallel registries each map a bizType
 * to a map of handler id to delegate: one holds text handlers, the other handlers that receive the
 * raw binary body. The handleMessage overloads look up every delegate for a bizType and post one
 * task per delegate, on the main thread or the push-handler thread as the delegate's flag says.
 * Handlers therefore run later, independently of the caller. The TitanPushBizInfo overload feeds
 * both registries from one incoming message.
 */
package com.valdanor.basiccomponent.titan.push;

import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizInfo;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.basiccomponent.titan.util.TitanUtil;
import com.valdanor.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TitanPushDispatcher {
    private static final String TAG = "TitanPushDispatcher";

    //Titan_Push
    private static ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, TitanPushHandlerDelegate>> bizPushHandlers =
            new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, TitanPushHandlerDelegate>>();

    /**
     * Handler ids start at 0 and only grow. The text and binary counters are separate, so the same
     * id can exist in both registries and must go back to the matching unregister method.
     */
    private static AtomicInteger handlerIdGen = new AtomicInteger(0);


    //Titan Push支持返回二进制
    private static ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, TitanPushBinaryHandlerDelegate>> bizPushSupportBinaryHandlers =
            new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, TitanPushBinaryHandlerDelegate>>();

    private static AtomicInteger handlerIdGenSupportBinary = new AtomicInteger(0);


    /**
     * Returns true once at least one delegate is registered for the bizType. The handlers' own
     * results come later on their threads and are discarded.
     */
    public static boolean handleMessage(final int bizType, final TitanPushMessage msg) {
        if (msg == null) {
            Logger.e(TAG, "msg is null, bizType:%d", bizType);
            return false;
        }

        final ConcurrentHashMap<Integer, TitanPushHandlerDelegate> tmpHandlers = bizPushHandlers.get(bizType);
        // An inner map emptied by unregisterHandler stays in bizPushHandlers, so this size check
        // is what treats it as having no handlers.
        if (tmpHandlers == null || tmpHandlers.size() <= 0) {
            Logger.w(TAG, "handleMessage bizType:%d, msg:%s, handler is null", bizType, msg);
            return false;
        }

        Logger.i(TAG, "handleMessage bizType:%d, msg:%s", bizType, msg);
        final TitanPushMessage finalMsg = msg;
        // Iteration over the concurrent map is weakly consistent, so a handler added or removed
        // while this loop runs may or may not receive the message.
        for (Map.Entry<Integer, TitanPushHandlerDelegate> entry : tmpHandlers.entrySet()) {
            if ((entry.getKey() == null || entry.getValue() == null)) {
                Logger.e(TAG, "invalid handler in map");
                continue;
            }

            Logger.i(TAG, "handleMessage handlerId:%d, handler:%s", entry.getKey(), entry.getValue());

            final ITitanPushHandler handler = entry.getValue();
            if (handler instanceof TitanPushHandlerDelegate) {
                // The flag is read at dispatch time, so changing it on a registered delegate
                // affects the next message. Every task gets the same message object, so a handler
                // that changes its fields affects the others.
                if (((TitanPushHandlerDelegate) handler).isDispatchInMainThread()) {
                    ThreadRegistry.dispatchInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TitanPushHandlerDelegate) handler).handleMessage(finalMsg);
                        }
                    });
                    // continue keeps a main-thread delegate from also being posted to the
                    // push-handler thread.
                    continue;
                }

                ThreadRegistry.dispatchInPushHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TitanPushHandlerDelegate) handler).handleMessage(finalMsg);
                    }
                });
            } else {
                Logger.e(TAG, "invalid handler type");
            }
        }

        return true;
    }

    /**
     * 注册Titan Push Handler
     *
     * @return handlerId, 失败时为-1
     */
    public static int registerHandler(int bizType, TitanPushHandlerDelegate handler) {
        // A delegate with no wrapped handler is rejected with -1, so dispatch never reaches a
        // delegate whose handleMessage would just return true.
        if (handler == null || handler.getTitanPushHandler() == null) {
            Logger.e(TAG, "registerHandler handler null, bizType:%d", bizType);
            return -1;
        }

        // Reuses the type's existing inner map or creates one. Registering the same delegate twice
        // gives it two ids and two deliveries per message.
        ConcurrentHashMap<Integer, TitanPushHandlerDelegate> tmpHandlers = bizPushHandlers.get(bizType);
        if (tmpHandlers == null) {
            tmpHandlers = new ConcurrentHashMap<Integer, TitanPushHandlerDelegate>();
        }

        int handlerId = handlerIdGen.getAndIncrement();
        tmpHandlers.put(handlerId, handler);

        bizPushHandlers.put(bizType, tmpHandlers);

        Logger.i(TAG, "registerHandler bizType:%d, handler:%s,dispatchInMain:%s, handlerId:%d",
                bizType, handler.getTitanPushHandler(), handler.isDispatchInMainThread(), handlerId);

        return handlerId;
    }

    /**
     * 反注册Titan Push Handler
     */
    public static void unregisterHandler(int bizType, int handlerId) {
        Logger.i(TAG, "unregisterHandler bizType:%d, handlerId:%d", bizType, handlerId);
        ConcurrentHashMap<Integer, TitanPushHandlerDelegate> tmpHandlers = bizPushHandlers.get(bizType);
        if (tmpHandlers == null) {
            Logger.i(TAG, "bizType:%d, tmpHandlers is null", bizType);
            return;
        }

        // An unknown id only logs a warning. The inner map is kept even when it becomes empty.
        if (tmpHandlers.containsKey(handlerId)) {
            tmpHandlers.remove(handlerId);
        } else {
            Logger.w(TAG, "unregisterHandler but handler not match, handlerId:%d, tmpHandlers.size:%d",
                    handlerId, tmpHandlers.size());
        }
    }

    /**
     * 反注册某个Push分类的所有Handler
     */
    public static void unregisterAllHandler(int bizType) {
        Logger.i(TAG, "unregisterAllHandler bizType:%d", bizType);
        // Drops the whole inner map for the type, so every id issued for it stops matching
        // anything.
        bizPushHandlers.remove(bizType);
    }


    /**
     * Converts the native info to a text message and dispatches it to text handlers first, then
     * posts it to binary handlers. The text result is returned only when no binary handler exists;
     * otherwise the result is true, even with no text handler.
     */
    public static boolean handleMessage(final int bizType, TitanPushBizInfo info) {
        if (info == null) {
            Logger.e(TAG, "msg is null, bizType:%d", bizType);
            return false;
        }

        boolean ret = false;
        final TitanPushBizInfo finalMsg = info;

        TitanPushMessage msg = TitanUtil.TitanPushBizInfo2PushMessage(bizType, info);
        ret = handleMessage(bizType, msg);

        final ConcurrentHashMap<Integer, TitanPushBinaryHandlerDelegate> tmpHandlers = bizPushSupportBinaryHandlers.get(bizType);
        if (tmpHandlers == null || tmpHandlers.size() <= 0) {
            Logger.w(TAG, "binary handleMessage bizType:%d, msg:%s, handler is null", bizType, info);
            return ret;
        }

        Logger.i(TAG, "binary handleMessage bizType:%d, msg:%s", bizType, info);
        for (Map.Entry<Integer, TitanPushBinaryHandlerDelegate> entry : tmpHandlers.entrySet()) {
            if ((entry.getKey() == null || entry.getValue() == null)) {
                Logger.e(TAG, "invalid handler in map");
                continue;
            }

            Logger.i(TAG, "binary handleMessage handlerId:%d", entry.getKey());

            final Object handler = entry.getValue();
            if (handler instanceof TitanPushBinaryHandlerDelegate) {
                // Each task converts the binary message itself, so the conversion runs once per
                // binary handler on that handler's thread, and all tasks share finalMsg.
                if (((TitanPushBinaryHandlerDelegate) handler).isDispatchInMainThread()) {
                    ThreadRegistry.dispatchInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TitanPushBinaryHandlerDelegate) handler).handleMessage(TitanUtil.TitanPushBizInfo2PushBinaryMessage(bizType, finalMsg));
                        }
                    });
                    continue;
                }

                ThreadRegistry.dispatchInPushHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TitanPushBinaryHandlerDelegate) handler).handleMessage(TitanUtil.TitanPushBizInfo2PushBinaryMessage(bizType, finalMsg));
                    }
                });
            } else {
                Logger.e(TAG, "binary invalid handler type");
            }
        }

        return true;
    }

    /**
     * Same contract as registerHandler, for the binary registry: -1 when the delegate or its
     * wrapped handler is null, otherwise a new id from the binary counter.
     */
    public static int registerBinaryHandler(int bizType, TitanPushBinaryHandlerDelegate handler) {
        if (handler == null || handler.getTitanPushBinaryHandler() == null) {
            Logger.e(TAG, "registerBinaryHandler handler null, bizType:%d", bizType);
            return -1;
        }

        ConcurrentHashMap<Integer, TitanPushBinaryHandlerDelegate> tmpHandlers = bizPushSupportBinaryHandlers.get(bizType);
        if (tmpHandlers == null) {
            tmpHandlers = new ConcurrentHashMap<Integer, TitanPushBinaryHandlerDelegate>();
        }

        int handlerId = handlerIdGenSupportBinary.getAndIncrement();
        tmpHandlers.put(handlerId, handler);

        bizPushSupportBinaryHandlers.put(bizType, tmpHandlers);

        Logger.i(TAG, "registerBinaryHandler bizType:%d, handler:%s,dispatchInMain:%s, handlerId:%d",
                bizType, handler.getTitanPushBinaryHandler(), handler.isDispatchInMainThread(), handlerId);

        return handlerId;
    }

    /**
     * Ids here come from the binary counter. Passing an id from registerHandler can remove an
     * unrelated binary handler that has the same number.
     */
    public static void unregisterBinaryHandler(int bizType, int handlerId) {
        Logger.i(TAG, "unregisterBinaryHandler bizType:%d, handlerId:%d", bizType, handlerId);
        ConcurrentHashMap<Integer, TitanPushBinaryHandlerDelegate> tmpHandlers = bizPushSupportBinaryHandlers.get(bizType);
        if (tmpHandlers == null) {
            Logger.i(TAG, "bizType:%d, tmpHandlers is null", bizType);
            return;
        }

        if (tmpHandlers.containsKey(handlerId)) {
            tmpHandlers.remove(handlerId);
        } else {
            Logger.w(TAG, "unregisterBinaryHandler but handler not match, handlerId:%d, tmpHandlers.size:%d",
                    handlerId, tmpHandlers.size());
        }
    }

    public static void unregisterAllBinaryHandler(int bizType) {
        Logger.i(TAG, "unregisterAllBinaryHandler bizType:%d", bizType);
        // Leaves the text registry for this type untouched.
        bizPushSupportBinaryHandlers.remove(bizType);
    }

}
