package com.valdanor.basiccomponent.titan.push;

import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg;
import com.valdanor.basiccomponent.titan.multicast.ITitanMulticastHandler;

/**
 * Wraps a multicast handler with the thread it is to be called on.
 */
public final class TitanMulticastHandlerDelegate implements ITitanMulticastHandler {
    /**
     * This is a plain field, so another thread is only sure to see a change through a later
     * hand-over of the delegate.
     */
    private boolean dispatchInMainThread = false;
    private final ITitanMulticastHandler titanMulticastHandler;

    public TitanMulticastHandlerDelegate(ITitanMulticastHandler handler) {
        titanMulticastHandler = handler;
    }

    public ITitanMulticastHandler getTitanMulticastHandler() {
        return titanMulticastHandler;
    }

    @Override
    public boolean handleMessage(TitanMulticastMsg msg) {
        // A null wrapped handler makes every message count as handled.
        return titanMulticastHandler == null || titanMulticastHandler.handleMessage(msg);
    }

    public boolean isDispatchInMainThread() {
        return dispatchInMainThread;
    }

    public void setDispatchInMainThread(boolean dispatchInMainThread) {
        this.dispatchInMainThread = dispatchInMainThread;
    }
}
