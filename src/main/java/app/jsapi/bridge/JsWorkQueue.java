/*
 * Runs bridge calls on one background HandlerThread. Calls that arrive before the thread starts
 * are held in a list and posted in arrival order once it starts.
 */
package app.jsapi.bridge;

import android.os.Handler;
import android.os.HandlerThread;

import com.valdanor.core.log.Logger;

import java.util.LinkedList;

/**
 * 暂存h5任务列表，等待webview初始完成后执行；
 */

public class JsWorkQueue {

    public HandlerThread thread;
    public Handler handler;
    public LinkedList<Runnable> pending = new LinkedList<Runnable>();

    public JsWorkQueue() {
        thread = new HandlerThread("jsWorkThread");
    }

    public void startQueueThread() {
        if (null != this.thread) {
            this.thread.start();
            // getLooper waits until the started thread has its looper, so the handler exists
            // before held calls are posted. This method may run only once, because a thread cannot
            // be started twice.
            this.handler = new Handler(this.thread.getLooper());
            for (Runnable pend; (pend = pending.poll()) != null; ) {
                Logger.d("JSWorkQueue", "execute runnable delay");
                handler.post(pend);
            }
        } else {
            Logger.i("JSWorkQueue", "startQueueThread, mJSThread == null");
        }
    }

    public void enQueue(Runnable runnable) {
        Logger.d("JSWorkQueue", "enQueue");
        // Before startQueueThread the handler is null, and the runnable is neither posted nor
        // kept.
        if (null != handler) {
            handler.post(runnable);
        }
    }

    public void enQueueDelay(Runnable runnable) {
        Logger.d("JSWorkQueue", "enQueueDelay");
        pending.add(runnable);
    }

}
