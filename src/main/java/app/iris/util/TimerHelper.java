package app.iris.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import download.core.IrisLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

public final class TimerHelper {

    public static final Object timeoutTaskLock = new Object();

    public static final ConcurrentHashMap<String, ScheduledFuture<?>> timeoutTasks = new ConcurrentHashMap<>();

    public static final Object monitorTaskLock = new Object();

    public static final ConcurrentHashMap<String, ScheduledFuture<?>> monitorTasks = new ConcurrentHashMap<>();

    /**
     * Cancels the task that startTimeoutTask registered in monitorTasks, not a timer from
     * startTimer. cancel(false) lets a callback that is already running finish.
     */
    public static void cancelTimeoutTask(@NonNull String taskID) {
        synchronized (monitorTaskLock) {
            ScheduledFuture<?> scheduledFuture = monitorTasks.remove(taskID);
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
                IrisLog.debug("Iris.TimerHelper", "cancel timeout task:" + taskID);
            }
        }
    }

    /**
     * The timeout is passed straight to scheduleTask. The previous future for the same taskID is
     * replaced in the map and cancelled.
     */
    public static void startTimeoutTask(@NonNull String taskID, long timeout, @Nullable TimeoutCallback callback) {
        synchronized (monitorTaskLock) {
            try {
                ScheduledFuture<?> scheduledFuture = ThreadPoolDelegate.Holder.INSTANCE
                        .scheduleTask(ThreadBiz.Network, "IrisTimer#Monitor", new CallbackRemoveTask(callback, taskID), timeout);
                // The future is stored under taskID so that cancelTimeoutTask can find it and
                // cancel it by that ID.
                replaceTask(monitorTasks, taskID, scheduledFuture);
                IrisLog.debug("Iris.TimerHelper", "start timeout task:" + taskID);
            } catch (Exception e) {
                IrisLog.debug("Iris.TimerHelper", "start timeout task failed:" + e.getMessage());
            }
        }
    }


    /**
     * Registers a future in timeoutTasks, which no method here removes; only a later timer with
     * the same taskID cancels it. The main flag is handed to CallbackDispatchTask.
     */
    public static void startTimer(@NonNull String taskID, long timeout, @Nullable TimeoutCallback callback, boolean main) {
        synchronized (timeoutTaskLock) {
            try {
                ScheduledFuture<?> scheduledFuture = ThreadPoolDelegate.Holder.INSTANCE
                        .scheduleTask(ThreadBiz.Network, "IrisTimer#TimeoutTask",
                                new CallbackDispatchTask(main, callback, taskID), timeout);
                // A repeated taskID replaces the earlier future in the map, and that earlier timer
                // is cancelled.
                replaceTask(timeoutTasks, taskID, scheduledFuture);
            } catch (Exception e) {
                IrisLog.debug("Iris.TimerHelper", "start timer task failed:" + e.getMessage());
            }
        }
    }

    /** Stores the future under taskID and cancels the one it replaces, if any. */
    private static void replaceTask(ConcurrentHashMap<String, ScheduledFuture<?>> tasks, String taskID, ScheduledFuture<?> future) {
        ScheduledFuture<?> previousFuture = tasks.put(taskID, future);
        if (previousFuture != null) {
            previousFuture.cancel(false);
        }
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
