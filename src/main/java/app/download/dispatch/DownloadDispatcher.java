/*
 * Schedules download calls across four priority tiers (0, 2, 4, 8), normally with at most five
 * calls counted as running, and runs end-of-task callbacks at most two at a time. Tasks enter
 * through enqueue, which first ends already-complete downloads and conflicting tasks.
 * enqueueByPriority then starts each call at once or parks it in a per-queue-name ready map, whose
 * order list records one queue name per parked call. Free slots are refilled by
 * promoteWaitingCalls after finish, cancel, enqueue and some priority changes; it fills tiers from
 * highest to lowest and holds the lower three back while extremeHighCallCount is above zero. A
 * priority-8 call pauses running calls below priority 4 into waitingCalls. The lists and maps are
 * shared state guarded by this object's monitor, while pendingOperations stops promotion in the
 * middle of an enqueue or cancel.
 */
package app.download.dispatch;

import calnetec.StatusUtil;
import calnetec.core.cause.EndCause;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.iris.util.DownloadManager;
import app.iris.util.IrisUtils;
import app.iris.util.IrisUtils.BizHolder;

import com.google.gson.Gson;
import com.valdanor.core.ab.AbTest;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import download.DownloadCore;
import download.listener.DownloadTask;
import download.core.IrisLog;
import download.core.NamedTask;
import download.core.TaskBase;
import download.core.breakpoint.BlockInfo;
import download.core.breakpoint.BreakpointInfo;
import download.core.breakpoint.BreakpointStore;
import app.download.dispatch.DispatchCall;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDispatcher {
    /**
     * Breakpoint store handed to each new DispatchCall, and checked by tryCompleteIfDone for a
     * saved breakpoint of a completed task.
     */
    public BreakpointStore downloadStore;

    /**
     * Base for the end callbacks queued by callbackOnEnd. When one finishes, it frees its slot in
     * runningCallbacks and lets processCallbacks launch the next queued callback. It reaches the
     * dispatcher through the DownloadCore singleton, not through an enclosing instance.
     */
    public abstract static class CallbackTask extends NamedTask {

        public CallbackTask(@NonNull String name) {
            super(name);
        }

        @Override
        public void onCallbackFinished() {
            // The decrement comes before processCallbacks so that its below-two check sees the
            // freed slot; in the other order the next callback would wait for another completion.
            DownloadCore.getInstance().dispatcher.runningCallbacks.decrementAndGet();
            DownloadCore.getInstance().dispatcher.processCallbacks();
        }

        @Override
        public void onInterrupted(@NonNull InterruptedException e) {

        }
    }

    /**
     * Orders calls by descending queuePriority, so a higher value sorts first: for queuePriority
     * 10 and 3, compare returns 3 - 10 = -7 and the 10 call goes ahead. updateIrisPriority sets
     * Integer.MAX_VALUE to put a call in front.
     */
    public static final Comparator<DispatchCall> priorityComparator =
            new Comparator() {
                public int compare(@NonNull Object o1, @NonNull Object o2) {
                    return ((DispatchCall) o2).task.queuePriority
                            - ((DispatchCall) o1).task.queuePriority;
                }
            };
    /**
     * Created lazily by getDispatcher; volatile so that the unlocked read in the double-checked
     * pattern sees a fully built holder.
     */
    public volatile BizHolder dispatcherHandler;
    /**
     * FIFO of pending end callbacks; processCallbacks drains it while runningCallbacks is below
     * two.
     */
    public final ArrayList<CallbackTask> callbackQueue = new ArrayList();
    public final AtomicInteger runningCallbacks = new AtomicInteger();
    /**
     * Number of priority-8 calls counted as running. While it is above zero, tiers 0, 2 and 4 are
     * only parked, never started, and promoteWaitingCalls leaves them and waitingCalls alone.
     */
    public final AtomicInteger extremeHighCallCount = new AtomicInteger();
    /**
     * One entry per parked call, naming its queue in the matching ready map. promote consumes
     * entries front to back to choose which queue gives up its head next, so each removal from a
     * ready map also removes one entry here.
     */
    public final List<String> extremeHighOrder = new ArrayList();
    public final List<String> highOrder = new ArrayList();
    public final List<String> normalOrder = new ArrayList();
    public final List<String> lowOrder = new ArrayList();
    /**
     * Subtracted from runningCalls.size() in runningCount, so calls counted here don't occupy one
     * of the five slots.
     */
    public final AtomicInteger finishingCount = new AtomicInteger();
    /**
     * Above zero while enqueue or cancel is partway through; promoteWaitingCalls then returns at
     * once, so no promotion sees half-updated lists.
     */
    public final AtomicInteger pendingOperations = new AtomicInteger();
    /**
     * When set, promoteWaitingCalls does nothing, and canStartNow admits only force-download tasks
     * or queues that DownloadManager allows.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Started calls. A call stays here until finish removes it, even while finishing or cancelled,
     * which is why most scans skip those flags.
     */
    public final ArrayList<DispatchCall> runningCalls = new ArrayList<>();
    public final ArrayList<DispatchCall> preparedCalls = new ArrayList<>();
    /**
     * Finishing calls that checkConflict moved out of a scanned collection; finish removes them.
     */
    public final ArrayList<DispatchCall> finishingCalls = new ArrayList<>();
    /**
     * Parked calls of each tier, keyed by queue name, with each list sorted by priorityComparator.
     * Being linked maps, they iterate in the order each queue first appeared.
     */
    public final LinkedHashMap<String, List<DispatchCall>> extremeHighCalls = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<DispatchCall>> highCalls = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<DispatchCall>> normalCalls = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<DispatchCall>> lowCalls = new LinkedHashMap<>();
    /**
     * Calls paused to make room for a priority-8 call, each a fresh DispatchCall for the paused
     * task. resumeWaitingCalls restarts them once extremeHighCallCount is back to zero; findCall
     * and removeCall search here first.
     */
    public final ArrayList<DispatchCall> waitingCalls = new ArrayList<>();

    @NonNull
    public BizHolder getDispatcher() {
        // Double-checked locking: the unlocked read keeps the common path free of the monitor, and
        // the second check under the lock stops two racing threads from both creating a holder.
        if (dispatcherHandler == null) {
            synchronized (this) {
                if (dispatcherHandler == null) {
                    dispatcherHandler = new BizHolder(SubThreadBiz.IrisDispatcher);
                }
            }
        }
        return dispatcherHandler;
    }

    /**
     * Changes a task's tier wherever it sits. A running task keeps running: raising it to 8 counts
     * it in extremeHighCallCount and pauses the other running tasks below 4, while lowering it
     * from 8 releases the count and promotes waiting work. A waiting or parked task is pulled out
     * and re-enqueued under its new priority, which may start it at once. Returns true if the
     * priority already matched or the task was found, and false otherwise.
     */
    public synchronized boolean updateIrisPriority(
            @NonNull DownloadTask task, int priority, boolean topOfQueue) {
        IrisLog.info(
                "Iris.DownloadDispatcher",
                "updateIrisPriority: inner-task:" + task.id + " newPriority:" + priority);
        if (task.priority == priority) {
            logStatus("no update iris priority");
            return true;
        }
        Gson gson = IrisUtils.GSON;
        // When the flow-control flag is off, topOfQueue is ignored, and a task raised to 8 keeps
        // its queuePriority.
        if (!AbTest.instance().isFlowControl("ab_iris_top_of_queue_5700", true)) {
            IrisLog.info("Iris.DownloadDispatcher", "top of queue not enabled.");
            topOfQueue = false;
        }
        DispatchCall runningCall = null;
        for (DispatchCall call : runningCalls) {
            if (call.task.equals(task)) {
                runningCall = call;
                break;
            }
        }
        if (runningCall != null) {
            DownloadTask runningTask = runningCall.task;
            if (runningTask != null) {
                // Same pause sweep as the priority-8 case of enqueueByPriority. Each other live
                // running task below 4 is raised to 4 and flagged paused, and a new call for it
                // goes to waitingCalls; the paused call itself stays in runningCalls.
                if (priority == 8) {
                    runningTask.priority = priority;
                    extremeHighCallCount.incrementAndGet();
                    // 把其他正在下载的低于较高优先级的任务停掉
                    for (DispatchCall call : runningCalls) {
                        if (call.task.equals(task) || call.finishing || call.cancelled) {
                            continue;
                        }
                        DownloadTask otherTask = call.task;
                        if (otherTask != null && otherTask.priority < 4) {
                            otherTask.setPriority(4);
                            otherTask.getControl().paused = true;
                            waitingCalls.add(new DispatchCall(otherTask, true, downloadStore));
                            IrisLog.info(
                                    "Iris.DownloadDispatcher",
                                    "updateIrisPriority:innerId:"
                                            + otherTask.id
                                            + " inner-pause  url:"
                                            + otherTask.url);
                        }
                    }
                } else {
                    // The old priority was 8, so this task stops holding the lower tiers back.
                    // Once the count reaches zero, promoteWaitingCalls can resume waiting calls
                    // and start parked ones.
                    if (runningTask.priority == 8) {
                        extremeHighCallCount.decrementAndGet();
                    }
                    runningTask.priority = priority;
                    promoteWaitingCalls();
                }
                logStatus("running update task:" + runningTask.id + " iris priority end");
                return true;
            }
            IrisLog.info("Iris.DownloadDispatcher", "the task of call is null.");
            return false;
        }
        // removeCall searches the tier named by the task's current priority, so it must run before
        // the new priority is assigned below; afterwards a parked call would be looked for in the
        // wrong map.
        DispatchCall waitingCall = removeCall(task);
        if (waitingCall != null) {
            DownloadTask waitingTask = waitingCall.task;
            if (waitingTask != null) {
                waitingTask.priority = priority;
                // Integer.MAX_VALUE makes addToReadyList put the call and its queue name at the
                // front, and priorityComparator keeps it there.
                if (priority == 8 && topOfQueue) {
                    waitingTask.queuePriority = Integer.MAX_VALUE;
                }
                enqueueByPriority(waitingCall, waitingTask.queueName, priority);
                logStatus("waiting update task:" + waitingTask.id + " iris priority end");
                return true;
            }
        }
        return false;
    }

    /**
     * Parks a call in a tier's map under its queue name, creating the list on first use, and adds
     * one matching entry to the order list. A call already in the list is skipped, which keeps the
     * map and the order list in step. Example: a (queuePriority 1) then b (5) on queue X give [b,
     * a] after the sort, with order [X, X].
     */
    public final void addToReadyList(
            @NonNull LinkedHashMap<String, List<DispatchCall>> skipLinkedHashMap,
            @NonNull List<String> orderList,
            @NonNull DispatchCall call,
            @Nullable String biz,
            @NonNull String name) {
        IrisLog.info("Iris.DownloadDispatcher", "innerId:" + call.task.id + " add to " + name + " readyList");
        String queueName = biz;
        // Null and empty queue names share the "Others" queue.
        if (TextUtils.isEmpty(biz)) {
            queueName = "Others";
        }

        if (!skipLinkedHashMap.containsKey(queueName)) {
            skipLinkedHashMap.put(queueName, new ArrayList<>());
        }

        List<DispatchCall> readyQueue = skipLinkedHashMap.get(queueName);

        if (readyQueue != null && !readyQueue.contains(call)) {
            // A top-of-queue call also puts its queue name first in the order list, so the next
            // promote of this tier reaches that queue before any other.
            if (call.task.queuePriority == Integer.MAX_VALUE) {
                readyQueue.add(0, call);
                orderList.add(0, queueName);
            } else {
                readyQueue.add(call);
                orderList.add(queueName);
            }
            // Collections.sort is stable, so calls with equal queuePriority keep their arrival
            // order.
            Collections.sort(readyQueue, priorityComparator);
        }
    }

    /**
     * Doesn't call the listener directly. It queues a CallbackTask named by the task id, and
     * processCallbacks runs it asynchronously on the dispatcher's pool, at most two at a time.
     */
    public synchronized void callbackOnEnd(
            @NonNull final DownloadTask task,
            @NonNull final EndCause cause,
            @Nullable final Exception e) {
        CallbackTask callbackTask =
                new CallbackTask(String.valueOf(task.id)) {
                    @Override
                    public void execute() throws InterruptedException {
                        DownloadCore.getInstance()
                                .callbacks
                                .listener
                                .onTaskEnd(task, cause, null);
                        IrisLog.info(
                                "Iris.DownloadDispatcher",
                                "callbackOnEnd task:"
                                        + task.id
                                        + " cause:"
                                        + cause.name()
                                        + "-"
                                        + task.kind);
                    }
                };
        callbackQueue.add(callbackTask);
        processCallbacks();
    }

    /**
     * Looks for the task, by identity or by id, in the running, prepared, waiting and ready
     * collections, stopping at the first match. It posts a CANCELED end callback for each call
     * that handleCancelCalls keeps. Returns true if any live call was found. raw is cast to
     * DownloadTask without a check.
     */
    public boolean cancel(@NonNull TaskBase raw) {
        // Raised before taking the lock, so a promoteWaitingCalls triggered meanwhile by finish
        // returns without starting work; the decrement and promotion at the end restart scheduling
        // once.
        pendingOperations.incrementAndGet();
        boolean handled;
        synchronized (this) {
            IrisLog.debug("Iris.DownloadDispatcher", "cancel manually: " + ((DownloadTask) raw).id);
            List<DispatchCall> calls = new ArrayList<>();
            List<DispatchCall> cancelCalls = new ArrayList<>();

            try {
                collectCancelCalls(raw, calls, cancelCalls);
            } finally {
                // handleCancelCalls runs in finally, so calls collected before any exception still
                // get their cancel callbacks.
                handleCancelCalls(calls, cancelCalls);
            }

            handled = calls.size() > 0 || cancelCalls.size() > 0;
        }

        DownloadTask task = (DownloadTask) raw;
        // This runs outside the lock and whatever handled is, so a kind-1 task is flagged
        // cancelled even when no call was found.
        if (task.kind == 1) {
            task.getControl().cancelled = true;
        }
        pendingOperations.decrementAndGet();
        this.promoteWaitingCalls();
        return handled;
    }

    /**
     * Picks one of four outcomes under the lock. An already-complete download ends with COMPLETED
     * and isn't queued. While paused, a force-download task that isn't running replaces any queued
     * copy of itself and is enqueued without the conflict check. A task clashing with a live call
     * or its file is ended by checkConflict. Anything else is enqueued by priority, and promotion
     * follows outside the lock.
     */
    public void enqueue(@NonNull DownloadTask task) {
        pendingOperations.incrementAndGet();
        synchronized (this) {
            if (tryCompleteIfDone(task)) {
                IrisLog.info(
                        "Iris.DownloadDispatcher",
                        "enqueueLocked for single task: " + task.id + " task has complete.");
            } else if (paused.get() && task.getControl().forceDownload && !isRunning(task)) {
                // Removing first stops a parked or paused copy of the task from staying queued
                // next to the new call.
                removeCall(task);
                enqueueLocked(task);
            } else if (hasConflictingCall(task)) {
                IrisLog.info(
                        "Iris.DownloadDispatcher",
                        "enqueueLocked for single task: " + task.id + " conflict.");
            } else {
                enqueueLocked(task);
            }
        }
        pendingOperations.decrementAndGet();
        this.promoteWaitingCalls();
    }

    /**
     * Starts a call at once or parks it in its tier's ready map. Only priorities 0, 2, 4 and 8 are
     * matched; any other value leaves the call neither started nor parked. Tiers 0, 2 and 4 are
     * always parked while a priority-8 call is counted, even when a slot is free.
     */
    public final void enqueueByPriority(
            @NonNull DispatchCall call, @Nullable String biz, int priority) {
        switch (priority) {
            // 较低
            case 0:
                {
                    if (extremeHighCallCount.get() > 0) {
                        addToReadyList(lowCalls, lowOrder, call, biz, "t4");
                        return;
                    }
                    // canStartNow admits the call when a slot is free and pausing doesn't block
                    // its queue, or always for force-download. The call joins runningCalls before
                    // it goes to the pool, so runningCount already includes it.
                    if (canStartNow(call.task, biz)) {
                        runningCalls.add(call);
                        getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#enqueueT4", call);
                        IrisLog.info(
                                "Iris.DownloadDispatcher",
                                "innerId:" + call.task.id + " t4 run" + " url:" + call.task.url);
                    } else {
                        addToReadyList(lowCalls, lowOrder, call, biz, "t4");
                    }
                    break;
                }
                // 普通
            case 2:
                {
                    if (extremeHighCallCount.get() > 0) {
                        addToReadyList(normalCalls, normalOrder, call, biz, "t3");
                        return;
                    }
                    if (canStartNow(call.task, biz)) {
                        runningCalls.add(call);
                        getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#enqueueT3", call);
                        IrisLog.info(
                                "Iris.DownloadDispatcher",
                                "innerId:" + call.task.id + " t3 run" + " url:" + call.task.url);
                    } else {
                        addToReadyList(normalCalls, normalOrder, call, biz, "t3");
                    }
                    break;
                }
                // 较高
            case 4:
                {
                    if (extremeHighCallCount.get() > 0) {
                        addToReadyList(highCalls, highOrder, call, biz, "t2");
                        return;
                    }
                    if (canStartNow(call.task, biz)) {
                        runningCalls.add(call);
                        getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#enqueueT2", call);
                        IrisLog.info(
                                "Iris.DownloadDispatcher",
                                "innerId:" + call.task.id + " t2 run " + " url:" + call.task.url);
                    } else {
                        addToReadyList(highCalls, highOrder, call, biz, "t2");
                    }
                    break;
                }
                // 最高
            case 8:
                {
                    // Counted before the sweep and before canStartNow, and undone below if the
                    // call gets parked, so once this case returns the count covers only started
                    // priority-8 calls.
                    extremeHighCallCount.incrementAndGet();

                    // 把所有正在下载的低于较高优先级的任务停掉
                    for (final DispatchCall existingCall : runningCalls) {
                        if (existingCall.finishing
                                || existingCall.cancelled) {
                            IrisLog.info(
                                    "Iris.DownloadDispatcher",
                                    "inner task:"
                                            + existingCall.task.id
                                            + " was canceled or finishing.");
                            continue;
                        }
                        // Only tasks below 4 are paused. Each is raised to 4, and a fresh
                        // DispatchCall for it is queued in waitingCalls while the original call
                        // stays in runningCalls.
                        if (existingCall.task.priority < 4) {
                            existingCall.task.setPriority(4);
                            existingCall.task.getControl().paused = true;
                            waitingCalls.add(new DispatchCall(existingCall.task, true, downloadStore));

                            IrisLog.info(
                                    "Iris.DownloadDispatcher",
                                    "innerId:"
                                            + existingCall.task.id
                                            + " inner-pause "
                                            + " url:"
                                            + existingCall.task.url
                                            + " extremeHighCount:"
                                            + extremeHighCallCount.get());
                        }
                    }

                    // Example: with four calls running, one of them at priority 2, the sweep
                    // pauses that call but it still holds a slot. runningCount is therefore 4, and
                    // this call starts as the fifth.
                    if (canStartNow(call.task, biz)) {
                        runningCalls.add(call);

                        getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#enqueueT1", call);
                        IrisLog.info(
                                "Iris.DownloadDispatcher",
                                "innerId:"
                                        + call.task.id
                                        + " t1 run "
                                        + " url:"
                                        + call.task.url
                                        + " extremeHighCount:"
                                        + extremeHighCallCount.get());
                    } else {
                        // Parked priority-8 calls aren't counted; promote counts each one when it
                        // starts it.
                        addToReadyList(extremeHighCalls, extremeHighOrder, call, biz, "t1");
                        extremeHighCallCount.decrementAndGet();
                    }
                    break;
                }
        }
    }

    /**
     * Wraps the task in a new DispatchCall and dispatches it under the lock. An empty queue name
     * becomes lowercase "others" here, a different key from the "Others" default in
     * addToReadyList.
     */
    public final synchronized void enqueueLocked(@NonNull DownloadTask task) {
        IrisLog.info("Iris.DownloadDispatcher", "innerId:" + task.id + " enqueue " + " url:" + task.url);
        DispatchCall call = new DispatchCall(task, true, downloadStore);
        String queueName = TextUtils.isEmpty(task.queueName) ? "others" : task.queueName;
        enqueueByPriority(call, queueName, task.priority);
        logStatus("enqueue");
    }

    /**
     * Searches every queue of one tier for the task, by identity or by id. A live match is removed
     * along with one order entry for its queue and collected for a CANCELED callback; a cancelled
     * or finishing match stays in place. Either way the search stops and true is returned, so the
     * caller skips the lower tiers.
     */
    public final boolean cancelFromMap(
            @NonNull TaskBase raw,
            @NonNull LinkedHashMap<String, List<DispatchCall>> readyCalls,
            @NonNull List<String> order,
            @NonNull List<DispatchCall> localResult) {
        for (Map.Entry<String, List<DispatchCall>> queueEntry : readyCalls.entrySet()) {
            List<DispatchCall> items = (List) queueEntry.getValue();
            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                DispatchCall item = (DispatchCall) iterator.next();
                if (item.task == raw || item.task.id == raw.getId()) {
                    if (!item.cancelled && !item.finishing) {
                        iterator.remove();
                        // Removing one entry of this queue's name keeps the number of entries for
                        // the queue equal to its number of parked calls.
                        order.remove(order.lastIndexOf(queueEntry.getKey()));
                        localResult.add(item);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stops at the first collection holding the task. Running and prepared calls stay in their
     * lists and go into both results, so that handleCancelCalls can drop them. A waiting call is
     * removed and collected for the callback only, and ready-map calls go through cancelFromMap,
     * tier 8 first down to tier 0.
     */
    public final synchronized void collectCancelCalls(
            @NonNull TaskBase raw,
            @NonNull List<DispatchCall> localResult,
            @NonNull List<DispatchCall> callbackResult) {
        Iterator iterator = this.runningCalls.iterator();

        DispatchCall call;
        while (iterator.hasNext()) {
            call = (DispatchCall) iterator.next();
            if (call.finishing) {
                continue;
            }
            if (call.cancelled) {
                continue;
            }

            if (call.task != raw && call.task.id != raw.getId()) {
                continue;
            }

            localResult.add(call);
            callbackResult.add(call);
            return;
        }

        iterator = this.preparedCalls.iterator();

        while (iterator.hasNext()) {
            call = (DispatchCall) iterator.next();
            if (call.finishing) {
                continue;
            }
            if (call.cancelled) {
                continue;
            }

            if (call.task != raw && call.task.id != raw.getId()) {
                continue;
            }

            localResult.add(call);
            callbackResult.add(call);
            return;
        }

        // 在等待队列
        iterator = waitingCalls.iterator();
        while (iterator.hasNext()) {
            call = (DispatchCall) iterator.next();
            if (call.task != raw && call.task.id != raw.getId()) {
                continue;
            }
            // A matching waiting call that is already cancelled or finishing ends the search with
            // nothing collected.
            if (call.cancelled || call.finishing) {
                return;
            }
            iterator.remove();
            localResult.add(call);
            return;
        }

        if (this.cancelFromMap(raw, this.extremeHighCalls, this.extremeHighOrder, localResult)) {
            return;
        }

        if (this.cancelFromMap(raw, this.highCalls, this.highOrder, localResult)) {
            return;
        }

        if (this.cancelFromMap(raw, this.normalCalls, this.normalOrder, localResult)) {
            return;
        }

        if (this.cancelFromMap(raw, this.lowCalls, this.lowOrder, localResult)) {
            return;
        }
    }

    /**
     * Searches only waiting and parked calls, not running ones, and skips cancelled calls. The
     * pair's first value says whether a call was found, with null as the call when none was.
     * Matching uses DownloadTask.equals, not the id check that cancel uses.
     */
    @NonNull
    public final Pair<Boolean, DispatchCall> findCall(@NonNull DownloadTask task) {
        for (DispatchCall call : waitingCalls) {
            if (call.cancelled) {
                continue;
            }
            if (call.task.equals(task)) {
                return new Pair<>(true, call);
            }
        }

        for (Map.Entry<String, List<DispatchCall>> entry : extremeHighCalls.entrySet()) {
            List<DispatchCall> calls = entry.getValue();
            if (calls != null && !calls.isEmpty()) {
                for (DispatchCall call : calls) {
                    if (call.cancelled) {
                        continue;
                    }
                    if (call.task.equals(task)) {
                        return new Pair<>(true, call);
                    }
                }
            }
        }

        for (Map.Entry<String, List<DispatchCall>> entry : highCalls.entrySet()) {
            List<DispatchCall> calls = entry.getValue();
            if (calls != null && !calls.isEmpty()) {
                for (DispatchCall call : calls) {
                    if (call.cancelled) continue;
                    if (call.task.equals(task)) {
                        return new Pair<>(true, call);
                    }
                }
            }
        }

        for (Map.Entry<String, List<DispatchCall>> entry : normalCalls.entrySet()) {
            List<DispatchCall> calls = entry.getValue();
            if (calls != null && !calls.isEmpty()) {
                for (DispatchCall call : calls) {
                    if (call.cancelled) continue;
                    if (call.task.equals(task)) {
                        return new Pair<>(true, call);
                    }
                }
            }
        }

        for (Map.Entry<String, List<DispatchCall>> entry : lowCalls.entrySet()) {
            List<DispatchCall> calls = entry.getValue();
            if (calls != null && !calls.isEmpty()) {
                for (DispatchCall call : calls) {
                    if (call.cancelled) continue;
                    if (call.task.equals(task)) {
                        return new Pair<>(true, call);
                    }
                }
            }
        }

        return new Pair<>(false, null);
    }

    /**
     * Total parked calls of one tier, used by logStatus.
     */
    public final int countCalls(@NonNull LinkedHashMap<String, List<DispatchCall>> readyCalls) {
        int count = 0;
        for (Map.Entry<String, List<DispatchCall>> entry : readyCalls.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    /**
     * localResult holds every collected call, and callbackResult the running or prepared subset. A
     * call in the subset whose isCallbackDone() is false is dropped from localResult, so no
     * CANCELED callback is posted for it here. Every remaining call gets one through
     * callbackOnEnd.
     */
    public final synchronized void handleCancelCalls(
            @NonNull List<DispatchCall> localResult, @NonNull List<DispatchCall> callbackResult) {
        IrisLog.debug(
                "Iris.DownloadDispatcher", "handle cancel calls, cancel calls: " + callbackResult.size());

        if (!callbackResult.isEmpty()) {
            for (DispatchCall call : callbackResult) {
                if (!call.isCallbackDone()) {
                    localResult.remove(call);
                }
            }
        }

        IrisLog.debug(
                "Iris.DownloadDispatcher", "handle cancel calls, callback cancel event: " + localResult.size());

        if (!localResult.isEmpty()) {
            for (DispatchCall call : localResult) {
                callbackOnEnd(call.task, EndCause.CANCELED, null);
            }
        }
    }

    /**
     * Ends an already-downloaded task without dispatching it. It applies only when checkComplete
     * is set and the status resolver reports COMPLETED. A missing etag is filled from the name
     * resolver, and when that gives null the task goes on to normal dispatch. A true result means
     * a COMPLETED callback is queued, and the caller must not enqueue the task.
     */
    public boolean tryCompleteIfDone(@NonNull DownloadTask task) {
        if (!task.checkComplete) {
            return false;
        }
        StatusUtil.Status status = DownloadTask.TaskStatusResolver.resolveStatus(task);
        boolean complete = status == StatusUtil.Status.COMPLETED;
        if (!complete) {
            return false;
        }
        if (task.meta.etag == null) {
            // requireNonNull throws NullPointerException when DownloadCore has no error reporter;
            // this happens before the task is changed.
            Objects.requireNonNull(DownloadCore.getInstance().errorReporter);
            String filename =
                    DownloadCore.getInstance()
                            .nameResolver
                            .resolveResponse(task.url);
            if (filename == null) {
                return false;
            }
            task.meta.etag = filename;
        }

        Objects.requireNonNull(DownloadCore.getInstance().errorReporter);
        // Without a stored breakpoint, one is built with a single block whose first argument is 0
        // and whose other two are the file length. The length comes from the content resolver for
        // content URIs and from the file otherwise; a missing file gives 0.
        BreakpointInfo info = downloadStore.get(task.id);
        if (info == null) {
            info = new BreakpointInfo(task.id, task.url, task.parentFile, task.meta.etag);
            long size;
            if (IrisLog.isContentUri(task.uri)) {
                size = IrisLog.getContentUriSize(task.uri);
            } else {
                File file = task.getFile();
                if (file == null) {
                    size = 0L;
                    IrisLog.warn(
                            "DownloadStrategy",
                            "file is not ready on valid info for task on complete state " + task);
                } else {
                    size = file.length();
                }
            }
            BlockInfo block = new BlockInfo(0L, size, size);
            info.blocks.add(block);
        }
        task.breakpointInfo = info;
        callbackOnEnd(task, EndCause.COMPLETED, null);
        return true;
    }

    /**
     * Drops queue keys whose list is null or empty from all four ready maps. It then checks the
     * task against all parked calls, waitingCalls, runningCalls and preparedCalls in that order,
     * stopping at the first conflict. The order lists are left as they are; promote discards an
     * entry whose key is gone. With null avoidance collections, checkConflict posts the end
     * callback itself.
     */
    public final boolean hasConflictingCall(@NonNull DownloadTask task) {
        List calls = new ArrayList<>();
        List keysToClear = new ArrayList<>();
        for (Map.Entry<String, List<DispatchCall>> entry : this.extremeHighCalls.entrySet()) {
            List<DispatchCall> items = (List) entry.getValue();
            if (items == null || items.isEmpty()) {
                keysToClear.add(entry.getKey());
            } else {
                calls.addAll(items);
            }
        }

        for (Object obj : keysToClear) {
            extremeHighCalls.remove(obj);
        }

        keysToClear.clear();
        for (Map.Entry<String, List<DispatchCall>> entry : this.highCalls.entrySet()) {
            List<DispatchCall> items = (List) entry.getValue();
            if (items == null || items.isEmpty()) {
                keysToClear.add(entry.getKey());
            } else {
                calls.addAll(items);
            }
        }

        for (Object obj : keysToClear) {
            highCalls.remove(obj);
        }
        keysToClear.clear();
        for (Map.Entry<String, List<DispatchCall>> entry : this.normalCalls.entrySet()) {
            List<DispatchCall> items = (List) entry.getValue();
            if (items == null || items.isEmpty()) {
                keysToClear.add(entry.getKey());
            } else {
                calls.addAll(items);
            }
        }

        for (Object obj : keysToClear) {
            normalCalls.remove(obj);
        }
        keysToClear.clear();
        for (Map.Entry<String, List<DispatchCall>> entry : this.lowCalls.entrySet()) {
            List<DispatchCall> items = (List) entry.getValue();
            if (items == null || items.isEmpty()) {
                keysToClear.add(entry.getKey());
            } else {
                calls.addAll(items);
            }
        }

        for (Object obj : keysToClear) {
            this.lowCalls.remove(obj);
        }

        // Parked calls are merged into one temporary list, so a finishing parked call that
        // checkConflict removes leaves only that list and stays in its ready map.
        boolean conflict =
                this.checkConflict(task, calls, (Collection) null, (Collection) null)
                        || this.checkConflict(
                                task,
                                this.waitingCalls,
                                (Collection) null,
                                (Collection) null)
                        || this.checkConflict(
                                task,
                                this.runningCalls,
                                (Collection) null,
                                (Collection) null)
                        || this.checkConflict(
                                task,
                                this.preparedCalls,
                                (Collection) null,
                                (Collection) null);
        return conflict;
    }

    /**
     * Scans non-cancelled calls for the same task, by equals, or for the same target file. A
     * matching finishing call is moved to finishingCalls and removed from the collection, and the
     * scan returns false at once without checking the remaining calls. A live match or a shared
     * file returns true, either recording the task in the given avoidance collection or, when that
     * collection is null, posting SAME_TASK_BUSY or FILE_BUSY.
     */
    public boolean checkConflict(
            @NonNull DownloadTask task,
            @NonNull Collection<DispatchCall> callCollection,
            @Nullable Collection<DownloadTask> sameAvoided,
            @Nullable Collection<DownloadTask> fileAvoided) {
        Iterator iterator = callCollection.iterator();

        while (iterator.hasNext()) {
            DispatchCall call = (DispatchCall) iterator.next();
            if (call.cancelled) {
                continue;
            }
            if (call.task.equals(task)) {
                if (call.finishing) {
                    IrisLog.debug(
                            "Iris.DownloadDispatcher",
                            "innerId: "
                                    + task.id
                                    + " is finishing, move it to finishing list");
                    finishingCalls.add(call);
                    iterator.remove();
                    return false;
                } else {
                    if (sameAvoided != null) {
                        sameAvoided.add(task);
                    } else {
                        callbackOnEnd(task, EndCause.SAME_TASK_BUSY, null);
                    }
                    return true;
                }
            }

            File callFile = call.task.getFile();
            File taskFile = task.getFile();
            // A call without a file never clashes, and a null taskFile can't equal a real file, so
            // a task without a resolved file clashes only as the same task.
            if (callFile != null && callFile.equals(taskFile)) {
                if (fileAvoided != null) {
                    fileAvoided.add(task);
                } else {
                    callbackOnEnd(task, EndCause.FILE_BUSY, null);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * True when another non-cancelled prepared or running call targets the same file. Calls are
     * compared by instance, so the task's own call is skipped, and a task without a file never
     * conflicts. promote and resumeWaitingCalls check this just before starting a call.
     */
    public synchronized boolean isFileConflict(@NonNull DownloadTask task) {
        IrisLog.debug("Iris.DownloadDispatcher", "is file conflict after run: " + task.id);
        File targetFile = task.getFile();
        if (targetFile == null) {
            return false;
        }
        File otherFile;
        Iterator iterator = this.preparedCalls.iterator();

        DispatchCall call;
        while (iterator.hasNext()) {
            call = (DispatchCall) iterator.next();
            if (call.cancelled || call.task == task) {
                continue;
            }

            otherFile = call.task.getFile();
            if (otherFile == null) {
                continue;
            }
            if (targetFile.equals(otherFile)) {
                return true;
            }
        }
        iterator = this.runningCalls.iterator();

        // The nested do-while loops make one scan of runningCalls. The inner loops skip cancelled
        // calls, the task's own call and calls without a file, and the outer loop moves past
        // different files. An exhausted iterator returns false, and a matching file falls out to
        // return true.
        do {
            do {
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        call = (DispatchCall) iterator.next();
                    } while (call.cancelled);
                } while (call.task == task);

                otherFile = call.task.getFile();
            } while (otherFile == null);
        } while (!targetFile.equals(otherFile));

        return true;
    }

    /**
     * The first non-cancelled prepared or running call for the task decides the result: true
     * unless that call is finishing. A task that is only waiting or parked counts as not running.
     */
    public synchronized boolean isRunning(@NonNull DownloadTask task) {
        Iterator iterator = this.preparedCalls.iterator();

        DispatchCall call;
        while (iterator.hasNext()) {
            call = (DispatchCall) iterator.next();
            if (call.cancelled) {
                continue;
            }

            if (call.task.equals(task)) {
                return !call.finishing;
            }
        }

        iterator = this.runningCalls.iterator();

        while (iterator.hasNext()) {
            call = (DispatchCall) iterator.next();
            if (call.cancelled) {
                continue;
            }

            if (call.task.equals(task)) {
                return !call.finishing;
            }
        }

        return false;
    }

    /**
     * Removes and returns the first call for the task in any queue of one tier, together with one
     * order entry for that queue, or returns null. Unlike cancelFromMap, it also takes cancelled
     * or finishing calls.
     */
    @Nullable
    public final DispatchCall pollFromMap(
            @NonNull DownloadTask task,
            @NonNull LinkedHashMap<String, List<DispatchCall>> readyCalls,
            @NonNull List<String> order) {
        for (Map.Entry<String, List<DispatchCall>> entry : readyCalls.entrySet()) {
            List<DispatchCall> calls = entry.getValue();
            if (calls != null && !calls.isEmpty()) {
                Iterator iterator = calls.iterator();

                while (iterator.hasNext()) {
                    DispatchCall call = (DispatchCall) iterator.next();
                    if (call.task.equals(task)) {
                        iterator.remove();
                        order.remove(order.lastIndexOf(entry.getKey()));
                        return call;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks in waitingCalls first, then only in the tier matching task.priority. A priority other
     * than 0, 2, 4 or 8 finds nothing beyond waitingCalls.
     */
    @Nullable
    public final DispatchCall removeCall(@NonNull DownloadTask task) {
        Iterator<DispatchCall> iterator = waitingCalls.iterator();
        while (iterator.hasNext()) {
            DispatchCall call = iterator.next();
            if (call.task.equals(task)) {
                iterator.remove();
                return call;
            }
        }
        switch (task.priority) {

            // 较低
            case 0:
                return this.pollFromMap(task, this.lowCalls, this.lowOrder);

                // 普通
            case 2:
                return this.pollFromMap(task, this.normalCalls, this.normalOrder);

                // 较高
            case 4:
                return this.pollFromMap(task, this.highCalls, this.highOrder);

                // 最高
            case 8:
                return this.pollFromMap(task, this.extremeHighCalls, this.extremeHighOrder);

            default:
                return null;
        }
    }

    /**
     * runningAsyncCalls shows runningCount, which leaves out finishing calls, while thread count
     * is the raw runningCalls size. Each tier prints its call total beside its order-list length
     * so the two can be compared.
     */
    public final void logStatus(@NonNull String state) {
        IrisLog.info(
                "Iris.DownloadDispatcher",
                "--------------"
                        + state
                        + "-------------- \r\nextremeHighCallCount:"
                        + extremeHighCallCount.get()
                        + "\r\nrunningAsyncCalls --- size:"
                        + (runningCount())
                        + " thread count:"
                        + runningCalls.size()
                        + "\r\nwaitingAsyncCalls --- size:"
                        + this.waitingCalls.size()
                        + "\r\nextremeHighAsyncCalls size:"
                        + countCalls(this.extremeHighCalls)
                        + " order size:"
                        + this.extremeHighOrder.size()
                        + "\r\nhighAsyncCalls ------ size:"
                        + countCalls(this.highCalls)
                        + " order size:"
                        + this.highOrder.size()
                        + "\r\nnormalAsyncCalls ---- size:"
                        + countCalls(this.normalCalls)
                        + " order size:"
                        + this.normalOrder.size()
                        + "\r\nlowAsyncCalls ------- size:"
                        + countCalls(this.lowCalls)
                        + " order size:"
                        + this.lowOrder.size());
    }

    /**
     * Starts parked calls of one tier in arrival order until five are counted as running, taking
     * the head of the queue named by each order entry it consumes. Returns true only when it
     * filled the last slot, which tells promoteWaitingCalls to skip the lower tiers. Example: with
     * 3 running and order [A, B, A], the heads of A and B start, runningCount reaches 5, true is
     * returned, and order is left as [A].
     */
    public final boolean promote(
            @NonNull LinkedHashMap<String, List<DispatchCall>> readyCalls,
            @NonNull List<String> order) {
        if (runningCount() >= 5) {
            return false;
        }

        if (readyCalls.isEmpty()) {
            return false;
        }

        if (!order.isEmpty()) {
            Iterator iterator = order.iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                iterator.remove();
                List<DispatchCall> calls = readyCalls.get(name);
                if (calls != null && !calls.isEmpty()) {
                    DispatchCall call = calls.get(0);
                    calls.remove(0);

                    // A call whose file another prepared or running call already targets ends with
                    // FILE_BUSY instead of starting. Its order entry is spent, and the loop moves
                    // on.
                    if (isFileConflict(call.task)) {
                        callbackOnEnd(call.task, EndCause.FILE_BUSY, null);
                        continue;
                    }
                    runningCalls.add(call);
                    getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#process", call);
                    // Started priority-8 calls are counted here, as they are when
                    // enqueueByPriority starts one directly; finish takes the count back.
                    if (call.task.priority == 8) {
                        extremeHighCallCount.incrementAndGet();
                        IrisLog.info(
                                "Iris.DownloadDispatcher",
                                "inner task:"
                                        + call.task.id
                                        + " t1 run, extremeHighCallCount:"
                                        + extremeHighCallCount.get());
                    }
                } else {
                    // An order entry whose queue is empty or missing is spent, and the empty key
                    // is dropped.
                    readyCalls.remove(name);
                }

                if (runningCount() >= 5) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A call has ended: its slot is freed, an extreme-high call no longer holds the lower tiers
     * back, and the next calls start.
     */
    public void finish(@NonNull DispatchCall call) {
        synchronized (this) {
            // The count drops only when this call was actually removed, so a second finish for the
            // same call doesn't decrement twice; the check against zero keeps the count from going
            // negative.
            if (runningCalls.remove(call) && call.task.priority == 8 && extremeHighCallCount.get() > 0) {
                extremeHighCallCount.decrementAndGet();
            }
            finishingCalls.remove(call);
        }
        // Promotion runs after the lock is released; promoteWaitingCalls takes the lock again
        // itself.
        promoteWaitingCalls();
    }

    /**
     * Launches queued callbacks in FIFO order while fewer than two are running. Each
     * CallbackTask's onCallbackFinished frees a slot and calls back here.
     */
    public final synchronized void processCallbacks() {
        IrisLog.debug(
                "Iris.DownloadDispatcher",
                "callback size:"
                        + this.callbackQueue.size()
                        + " currentCallback:"
                        + runningCallbacks.get());

        while (runningCallbacks.get() < 2 && !callbackQueue.isEmpty()) {
            CallbackTask currentTask = callbackQueue.remove(0);
            getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#processCallback", currentTask);
            runningCallbacks.incrementAndGet();
        }
    }

    /**
     * Refills free slots in strict tier order. It does nothing while paused, while an enqueue or
     * cancel is in progress, or when five are running. Parked priority-8 calls go first. Only when
     * no priority-8 call is counted are paused calls resumed and the high, normal and low tiers
     * tried, stopping as soon as one of them fills the last slot.
     */
    public final synchronized void promoteWaitingCalls() {
        if (paused.get()) {
            return;
        }
        if (pendingOperations.get() > 0) {
            return;
        }
        if (runningCount() >= 5) {
            return;
        }
        if (promote(extremeHighCalls, extremeHighOrder)) {
            return;
        }

        // A priority-8 call started just above raises the count, which keeps paused calls and the
        // lower tiers waiting.
        if (extremeHighCallCount.get() == 0) {
            resumeWaitingCalls(-1);
            if (promote(highCalls, highOrder)) {
                return;
            }
            if (promote(normalCalls, normalOrder)) {
                return;
            }
            promote(lowCalls, lowOrder);
        }
    }

    /**
     * Restarts waiting calls, in queue order, whose priority is at least the given value, or every
     * one for -1, and stops once five are running. Each chosen call leaves waitingCalls either
     * way: a file clash ends it with FILE_BUSY; otherwise it joins runningCalls and, at priority
     * 8, the count.
     */
    public final void resumeWaitingCalls(int priority) {
        Iterator iterator;
        iterator = waitingCalls.iterator();
        while (iterator.hasNext()) {
            final DispatchCall call = (DispatchCall) iterator.next();
            if (priority == -1 || call.task.priority >= priority) {
                iterator.remove();
                if (isFileConflict(call.task)) {
                    callbackOnEnd(call.task, EndCause.FILE_BUSY, null);
                } else {
                    if (call.task.priority == 8) {
                        extremeHighCallCount.incrementAndGet();
                    }
                    runningCalls.add(call);
                    getDispatcher().thread.execute(ThreadBiz.Network, "IrisDownloadDispatcher#resumeWaiting", call);
                    IrisLog.info(
                            "Iris.DownloadDispatcher",
                            "innerId:" + call.task.id + " process run" + " url:" + call.task.url);
                    if (runningCount() >= 5) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Force-download tasks always start, ignoring both pausing and the five-call limit. Otherwise
     * pausing blocks every queue that DownloadManager doesn't allow, and the limit applies.
     */
    public final boolean canStartNow(@NonNull DownloadTask task, @Nullable String biz) {
        if (task.getControl().forceDownload) {
            IrisLog.info(
                    "Iris.DownloadDispatcher",
                    "ForceDownload: innerId:" + task.id + " biz=" + biz);
            return true;
        }
        if (paused.get() && !DownloadManager.isAllowedDownloadAfterPauseAll(biz)) {
            return false;
        }
        if (runningCount() >= 5) {
            return false;
        }

        return true;
    }

    /**
     * Example: six calls in runningCalls with finishingCount 2 give 4, so one more call may start.
     */
    public final int runningCount() {
        return runningCalls.size() - finishingCount.get();
    }
}
