/*
 * Runs a repeating tick on a handler built by HandlerBuilder.createMain. While enabled, each
 * message 2 calls the listener's onTimeout and schedules the next message 2 after retryCount
 * milliseconds. The handler callback and task listener reach the owner only through weak
 * references. A pending message thus does not keep a dropped TimeoutHandler alive, and ticks stop
 * once it is collected. The constructor neither enables the tick nor sends the first message, so
 * both must happen elsewhere before ticking starts.
 */
package player.state;

import android.os.Handler;
import android.os.Message;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.shell.TaskService;
import app.shell.TaskShell;

import java.lang.ref.WeakReference;

public class TimeoutHandler {
    public boolean enabled;
    public ThreadHandler handler;
    public Listener listener;
    /**
     * Delay between ticks in milliseconds, passed to sendEmptyMessageDelayed. With the initial 0,
     * the next tick is queued at once.
     */
    public int retryCount;

    public TimeoutHandler() {
        TaskShell taskShell = TaskShell.getInstance();
        WeakStateListener stateListener = new WeakStateListener(this);
        taskShell.ensureService();
        TaskService service = taskShell.service;
        if (service != null) {
            // With no task service the missing implementation is reported and construction still
            // goes on.
            service.createTask(stateListener);
        } else {
            taskShell.reportMissingImpl("newMainHandler");
        }
        HandlerBuilder builder = HandlerBuilder.createMain(ThreadBiz.AVSDK);
        builder.callback = new WeakHandlerCallback(this);
        this.handler = builder.build();
        this.retryCount = 0;
        this.enabled = false;
    }

    public static void dispatchMessage(WeakReference<TimeoutHandler> weakReference, Message msg) {
        // Other message codes are ignored, though handleMessage still reports them handled.
        if (msg.what == 2) {
            TimeoutHandler proxy = weakReference.get();
            // Clearing enabled stops the loop: the tick is skipped and nothing is rescheduled.
            if (proxy != null && proxy.enabled) {
                if (proxy.listener != null) {
                    proxy.listener.onTimeout();
                }

                // Reschedule the next tick after notifying the listener
                proxy.handler.handler.removeMessages(2);
                proxy.handler.sendEmptyMessageDelayed(2, proxy.retryCount);
            }

        }
    }

    public interface Listener {
        void onTimeout();
    }

    public static class WeakHandlerCallback implements Handler.Callback {
        public final WeakReference<TimeoutHandler> ownerRef;

        public WeakHandlerCallback(TimeoutHandler proxy) {
            this.ownerRef = new WeakReference(proxy);
        }

        @Override
        public boolean handleMessage(Message msg) {
            TimeoutHandler.dispatchMessage(this.ownerRef, msg);
            // Returning true marks every message as consumed, so the Handler does not process it
            // further.
            return true;
        }
    }

    public static class WeakStateListener implements TaskService.TaskOptions {
        public final WeakReference<TimeoutHandler> ownerRef;

        public WeakStateListener(TimeoutHandler proxy) {
            this.ownerRef = new WeakReference(proxy);
        }
    }
}
