/*
 * Wraps an ITitanPushHandler together with a per-handler thread choice that the dispatcher reads
 * each time it posts a message. The flag starts false, which sends messages to the push-handler
 * thread.
 */
package com.valdanor.basiccomponent.titan.push;

/**
 * 包装的代理类
 */

public final class TitanPushHandlerDelegate implements ITitanPushHandler {
    private boolean dispatchInMainThread = false;
    private ITitanPushHandler titanPushHandler = null;

    public TitanPushHandlerDelegate(ITitanPushHandler hanlder) {
        titanPushHandler = hanlder;
    }

    public ITitanPushHandler getTitanPushHandler() {
        return titanPushHandler;
    }

    @Override
    public boolean handleMessage(TitanPushMessage msg) {
        // With no wrapped handler, the message counts as handled and true is returned.
        if (titanPushHandler != null) {
            return titanPushHandler.handleMessage(msg);
        }
        return true;
    }


    /**
     * 是否在UI线程分发,默认设为false
     */
    public boolean isDispatchInMainThread() {
        return dispatchInMainThread;
    }

    /**
     * 是否在UI线程分发
     */
    public void setDispatchInMainThread(boolean dispatchInMainThread) {
        this.dispatchInMainThread = dispatchInMainThread;
    }
}
