/*
 * Runs filesystem operation runnables one at a time on a sub-thread task queue, and can pause
 * them. Callers use the singleton from get(). execute() either parks a pauseable runnable on
 * pausedStack while paused, or adds it to waitingQueue and calls scheduleRunnable().
 * scheduleRunnable() posts the head of the queue only while fewer than MAX_EXECUTING_COUNT tasks
 * are in flight, and each finished task triggers the next one. pause() and resume() move pauseable
 * runnables between the queue and the stack, and every mutating method shares this object's
 * monitor.
 */
package com.valdanor.pinduoduo.arch.vita.fs.executor;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.vita.comp.sort.FsOperationComparator;

import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class FsOperationExecutor implements PauseAbleExecutor {

    private static final String TAG = "Vita.FsOperationExecutor";

    private volatile static FsOperationExecutor instance;

    private final int MAX_EXECUTING_COUNT = 1; // allow only one runnable executing
    /**
     * Counts tasks posted but not yet finished; it is atomic because the decrement runs on the
     * worker thread outside this object's monitor.
     */
    private final AtomicInteger executingCount = new AtomicInteger(0);
    @NonNull
    private final PriorityQueue<FsOperationRunnable> waitingQueue = new PriorityQueue<>(10, FsOperationComparator.INSTANCE);
    @NonNull
    private final Stack<FsOperationRunnable> pausedStack = new Stack<>();
    @NonNull
    private final TaskQueue smartExecutor;

    private volatile boolean isPaused = false;


    private FsOperationExecutor() {
        smartExecutor = ThreadPoolDelegate.InstanceHolder.INSTANCE.getSubThreadHandler(SubThreadBiz.VitaFsOperation);
    }


    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static FsOperationExecutor get() {
        if (instance == null) {
            synchronized (FsOperationExecutor.class) {
                if (instance == null) {
                    instance = new FsOperationExecutor();
                }
            }
        }
        return instance;
    }


    /**
     * Called from execute(), resume() and the end of each task. With a limit of one it posts at
     * most one task per call, and it returns at once while a task is running or the queue is
     * empty.
     */
    private synchronized void scheduleRunnable() {
        while (executingCount.get() < MAX_EXECUTING_COUNT) {
            final FsOperationRunnable task = waitingQueue.poll();
            if(task == null){
                break;
            }
            Runnable _task = new Runnable() {
                @Override
                public void run() {
                    long start = SystemClock.uptimeMillis();
                    Logger.v(TAG, "before runnable: %s", task);
                    try {
                        task.run();
                    } finally {
                        long end = SystemClock.uptimeMillis();
                        Logger.v(TAG, "after runnable: %s, cost: %s", task, (end - start));
                        // Decrement before rescheduling. Otherwise the count would still be at the
                        // maximum and the next task would never be posted. This also runs if
                        // task.run() throws, so the slot is always freed.
                        executingCount.decrementAndGet();
                        scheduleRunnable();
                    }
                }
            };
            smartExecutor.post("FsOperationExecutor#scheduleRunnable", _task);
            executingCount.incrementAndGet();
        }
    }


    /**
     * Non-pauseable runnables are queued and scheduled even while paused; pauseable ones wait on
     * the stack until resume().
     */
    public synchronized void execute(FsOperationRunnable r) {
        Logger.i(TAG, "executor paused: %s, runnable pauseAble: %s", isPaused(), r.isPauseAble());
        if (isPaused() && r.isPauseAble()) {
            Logger.v(TAG, "add runnable: %s to waitingQueue", r);
            pausedStack.push(r);
        } else {
            Logger.v(TAG, "add runnable: %s to waitingQueue", r);
            waitingQueue.add(r);
            scheduleRunnable();
        }
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public synchronized void pause() {
        if (isPaused) {
            return;
        }
        isPaused = true;
        Logger.i(TAG, "pause");
        // With this config switch on, only pauseable tasks leave the queue, so non-pauseable ones
        // stay queued; a task already executing keeps running either way.
        if (VitaContext.getConfigCenter().isFlowControl("ab_vita_fix_runnable_loss_6200", true)) {
            Iterator<FsOperationRunnable> it = waitingQueue.iterator();
            while (it.hasNext()) {
                FsOperationRunnable task = it.next();
                if (task == null) {
                    it.remove();
                } else if (task.isPauseAble()) {
                    it.remove();
                    pausedStack.push(task);
                }
            }
        } else {
            while (!waitingQueue.isEmpty()) {
                FsOperationRunnable task = waitingQueue.poll();
                if (task == null) {
                    continue;
                } else if (task.isPauseAble()) {
                    pausedStack.push(task);
                }
            }
        }
        Logger.v(TAG, "paused runnable count: %s", pausedStack.size());
    }

    @Override
    public synchronized void resume() {
        if (!isPaused) {
            return;
        }
        isPaused = false;
        Logger.i(TAG, "resume");
        Logger.v(TAG, "will resume runnable count: %s", pausedStack.size());
        // Every paused task goes back into the queue before scheduling, so it competes by priority
        // with tasks already waiting.
        while (!pausedStack.isEmpty()) {
            FsOperationRunnable task = pausedStack.pop();
            if (task == null) {
                continue;
            }
            waitingQueue.add(task);
        }
        scheduleRunnable();
    }

    @Override
    public void execute(Runnable task) {
        // Priority 2 maps to internal priority 0 and pauseAble is false, so plain runnables still
        // run while the executor is paused.
        execute(new FsOperationRunnable(task, false, 2, false));
    }
}
