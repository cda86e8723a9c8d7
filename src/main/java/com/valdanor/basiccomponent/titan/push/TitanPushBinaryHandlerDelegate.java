package com.valdanor.basiccomponent.titan.push;

/**
 * Wraps a binary push handler with the thread it is to be called on.
 */
public final class TitanPushBinaryHandlerDelegate implements ITitanPushBinaryHandler {
    /**
     * This is a plain field, so another thread is only sure to see a change through a later
     * hand-over of the delegate.
     */
    private boolean dispatchInMainThread = false;
    private final ITitanPushBinaryHandler titanPushBinaryHandler;

    public TitanPushBinaryHandlerDelegate(ITitanPushBinaryHandler handler) {
        titanPushBinaryHandler = handler;
    }

    public ITitanPushBinaryHandler getTitanPushBinaryHandler() {
        return titanPushBinaryHandler;
    }

    @Override
    public boolean handleMessage(TitanPushBinaryMessage msg) {
        // A null wrapped handler makes every message count as handled.
        return titanPushBinaryHandler == null || titanPushBinaryHandler.handleMessage(msg);
    }

    public boolean isDispatchInMainThread() {
        return dispatchInMainThread;
    }

    public void setDispatchInMainThread(boolean dispatchInMainThread) {
        this.dispatchInMainThread = dispatchInMainThread;
    }
}
