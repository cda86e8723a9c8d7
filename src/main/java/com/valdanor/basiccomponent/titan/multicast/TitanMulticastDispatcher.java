/*
 * Keeps a process-wide registry of multicast handlers, grouped by business type, and fans each
 * incoming message out to every handler of that type. registerHandler hands out an id that is
 * unique across all types, unregisterHandler removes one id, and unregisterAllHandler drops a
 * whole type. handleMessage does not call handlers itself: it posts one task per handler to the
 * main thread or to the push handler thread, as each delegate asks. All state lives in static
 * concurrent maps, so any thread may call these methods.
 */
package com.valdanor.basiccomponent.titan.multicast;

import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg;
import com.valdanor.basiccomponent.titan.push.TitanMulticastHandlerDelegate;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TitanMulticastDispatcher {
    private static final String TAG = "TitanMulticastDispatcher";
    /**
     * Outer key is the bizType and inner key is the handler id from handlerIdGen; both levels are
     * ConcurrentHashMaps so registration, removal and dispatch can run on different threads.
     */
    private static ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, TitanMulticastHandlerDelegate>> bizMulticastHandlers = new ConcurrentHashMap<>();
    /**
     * Shared by all biz types, so ids start at 0 and increase by one for each successful
     * registration, whatever its type.
     */
    private static AtomicInteger handlerIdGen = new AtomicInteger(0);

    /**
     * Returns false for a null msg or when the type has no handlers; true only means tasks were
     * posted, not that any handler has run, and every handler gets the same msg instance.
     */
    public static  boolean  handleMessage(final int bizType, String groupId, TitanMulticastMsg msg){
        if(msg == null){
            Logger.e(TAG,"msg is null, bizType:%d", bizType);
            return false;
        }
        final TitanMulticastMsg finalMsg = msg;
        ConcurrentHashMap<Integer, TitanMulticastHandlerDelegate> multicastHandlers = bizMulticastHandlers.get(bizType);
        if(multicastHandlers == null || multicastHandlers.size() <= 0) {
            Logger.w(TAG,"handleMessage bizType:%d, msg:%s, handler is null", bizType,msg);
            return false;
        }
        Logger.i(TAG,"handleMessage bizType:%d, groupId:%s,msg:%s", bizType,groupId, msg);
        // Iterating a ConcurrentHashMap is weakly consistent, so a handler added or removed during
        // this loop may or may not receive the message.
        for (Map.Entry<Integer, TitanMulticastHandlerDelegate> entry: multicastHandlers.entrySet()
             ) {
            if(!(entry.getKey() !=null && entry.getValue() != null)){
                Logger.e(TAG, "invalid handler in map");
                continue;
            }
            final Object handler = entry.getValue();
            Logger.i(TAG, "handleMessage handlerId:%d, handler:%s", entry.getKey(),handler);
            if(handler instanceof TitanMulticastHandlerDelegate){
                // The thread is chosen per handler, so one message can reach some handlers on the
                // main thread and others on the push handler thread.
                if(((TitanMulticastHandlerDelegate) handler).isDispatchInMainThread()){
                    ThreadRegistry.dispatchInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TitanMulticastHandlerDelegate) handler).handleMessage(finalMsg);
                        }
                    });
                }else {
                    ThreadRegistry.dispatchInPushHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TitanMulticastHandlerDelegate) handler).handleMessage(finalMsg);
                        }
                    });
                }
            }else {
                Logger.e(TAG, "invalid handler type");
            }
        }
        return true;
    }

    /**
     * Returns -1 when the delegate or its wrapped handler is null; otherwise the id is taken
     * before insertion, so a failed check uses up no id.
     */
    public static int  registerHandler(final int bizType, TitanMulticastHandlerDelegate handlerDelegate){
        if(handlerDelegate == null || handlerDelegate.getTitanMulticastHandler() == null){
            Logger.e(TAG,"registerHandler handler null ,bizType:%d",bizType);
            return -1;
        }

        int handlerId = handlerIdGen.getAndIncrement();
        // The per-biz map is shared through putIfAbsent, and the put is retried if the map was
        // removed or replaced meanwhile.
        ConcurrentHashMap<Integer, TitanMulticastHandlerDelegate> tmpHandlers;
        do {
            tmpHandlers = bizMulticastHandlers.get(bizType);
            if(tmpHandlers == null){
                tmpHandlers = new ConcurrentHashMap<>();
                // Example: if unregisterAllHandler removes the map just after the put below, the
                // loop condition sees null, and the next pass creates a fresh map and stores the
                // same id in it.
                ConcurrentHashMap<Integer, TitanMulticastHandlerDelegate> existing = bizMulticastHandlers.putIfAbsent(bizType, tmpHandlers);
                if(existing != null){
                    tmpHandlers = existing;
                }
            }
            tmpHandlers.put(handlerId, handlerDelegate);
        } while (bizMulticastHandlers.get(bizType) != tmpHandlers);
        Logger.i(TAG,"registerHandler  done bizType:%d, handlerId:%d,dispatchInMain:%s, handler:%s", bizType, handlerId, handlerDelegate.isDispatchInMainThread(),handlerDelegate.getTitanMulticastHandler());
        return handlerId;
    }


    /**
     * 取消指定 bizType 的所有handler
     * @param bizType
     * 同步接口
     */
    public static void unregisterAllHandler(int bizType){
        Logger.i(TAG,"unregisterAllHandler bizType:%d",bizType);
        if(bizMulticastHandlers.containsKey(bizType)){
            bizMulticastHandlers.remove(bizType);
            Logger.i(TAG,"unregisterAllHandler bizType:%d  done!",bizType);
        }
    }

    /**
     * 取消注册指定的handler
     * @param bizType
     * @param handlerId
     * 同步
     */
    public static void unregisterHandler(final int bizType, final int handlerId){
        Logger.i(TAG,"unregisterHandler bizType:%d,handlerId:%d",bizType,handlerId);
        ConcurrentHashMap<Integer, TitanMulticastHandlerDelegate> tmpHandlers = bizMulticastHandlers.get(bizType);
        if(tmpHandlers == null){
            Logger.i(TAG,"bizType:%d tmpHandlers is null",bizType);
            return;
        }

        if(!tmpHandlers.containsKey(handlerId)){
            Logger.i(TAG,"unregisterHandler but handler not match ,handlerId:%d,tmpHandlers.size:%d",handlerId,tmpHandlers.size());
            return;
        }

        tmpHandlers.remove(handlerId);
    }
}
