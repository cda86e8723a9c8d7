/*
 * Keeps one domain's pending events in memory, in two linked queues, and decides when to flush
 * them. enforceLimits moves the oldest overflow of primaryQueue onto the head of backupQueue,
 * trims backupQueue from its tail, and asks the database thread for more rows when backupQueue
 * runs low. removeReported drops uploaded ids from both queues and the database, then rebalances.
 * scheduleFlush posts at most one FlushTask at a time, with a delay from computeInterval; reset
 * must clear flushTask before another can be posted. All the state is public fields shared with
 * those tasks.
 */
package com.valdanor.pinduoduo.event.domain;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;
import com.valdanor.pinduoduo.event.config.EventDomainConfig;
import com.valdanor.pinduoduo.event.config.ConfigManager;
import com.valdanor.pinduoduo.event.gate.EventConfigProvider;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.model.EventItem;
import com.valdanor.pinduoduo.event.model.EventReportQueue;
import com.valdanor.pinduoduo.event.thread.EventThreads;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理内存里的EventRport 并对其执行上报
 */
public class EventDomain {
    /**
     * Prefix for log lines in the form "[url:priority] ".
     */
    public final String logPrefix;
    public final String url;
    public final @PriorityDef int priority;
    // 单个domain占用 2 * memcache / 3
    public final EventReportQueue primaryQueue = new EventReportQueue();
    // 单个domain占用 memcache 剩余的部分
    public final EventReportQueue backupQueue = new EventReportQueue();

    // 为true时不再从数据库载入
    // 裁剪backupQueue后重置
    public boolean trimmed;
    // 从数据库载入期间 记录被移除的log_id
    public final Set<String> seenIds = new HashSet<>();
    /**
     * loadPending is true from the moment a LoadLogsTask is posted; it blocks a second load and
     * makes removeReported record ids in seenIds.
     */
    public boolean flushing, loadPending;
    // 下次上报的逻辑时刻
    public long nextFlushTime = Long.MAX_VALUE;
    // 每个Domain最多同时调度一个上报任务
    public Runnable flushTask;
    // 连续失败次数
    public int failureCount;
    /**
     * Counted with failureCount in computeInterval: above 10 it doubles the interval, and at 20 or
     * more it multiplies it by five.
     */
    public int retryCount;
    // 内存事件的重要性等级
    // 影响上报间隔
    public int flushLevel = 1;
    // 是否按内存事件的重要性计算flushLevel
    public boolean importanceEnabled = false;
    /**
     * elapsedRealtime of the last flush; 0 means none yet, and computeInterval then skips the
     * elapsed-time deduction.
     */
    public long lastFlushTime;

    /**
     * Calls enforceLimits at once, so a new empty domain with a large enough cache limit posts its
     * first database load right here.
     */
    public EventDomain(@NonNull String domain, @PriorityDef int priority) {
        this.logPrefix = "[" + domain + ":" + priority + "] ";
        this.url = domain;
        this.priority = priority;
        enforceLimits();
    }

    /**
     * Builds a randomized delay in ms. Example: base 500, failureCount 2, retryCount 0 → raised to
     * 1000 → times 2^2 = 4000 → random 2000..6000, capped at maxInterval.
     */
    public final int computeInterval() {
        EventDomainConfig config = ConfigManager.SingletonHolder.INSTANCE.getDomainConfig(url);
        EventDomainConfig.FlushIntervalControl customFlushIntervalControl = config.getCustomFlushIntervalControl();
        // -1 marks "no custom value", so a negative result from the custom control also falls back
        // to the per-priority interval.
        int interval = -1;
        if (customFlushIntervalControl != null) {
            interval = customFlushIntervalControl.resolve(priority, flushLevel);
        }
        if (interval < 0) {
            interval = config.getFlushInterval(priority);
        }
        // After any failure or retry, the delay never starts below one second.
        if (interval < 1000 && this.failureCount + this.retryCount > 0) {
            interval = 1000;
        }
        // The cap is computed before the multipliers, so the final delay can never exceed the
        // larger of the configured maximum and the base interval.
        int maxInterval = Math.max(config.getMaxFlushInterval(), interval);
        if (retryCount > 10 && retryCount < 20) {
            interval *= 2;
        } else if (retryCount >= 20) {
            interval *= 5;
        }
        // The exponent stops at 10, so the factor is at most 1024; if int multiplication wraps to
        // zero or below, the cap is used.
        if (failureCount > 0) {
            interval *= (int) Math.pow(2.0, Math.min(failureCount, 10));
            // 溢出时使用最大间隔
            if (interval <= 0) {
                interval = maxInterval;
            }
        }
        if (EventConfigProvider.getInstance().shouldExtendInterval()) {
            int total = this.retryCount + this.failureCount;
            if (total > 10) {
                interval *= 3;
            } else if (total > 5) {
                interval *= 2;
            }
        }
        // The factor falls in [0.5, 1.5), which spreads flushes to between half and one and a half
        // times the interval.
        int delay = Math.min((int) ((Math.random() + 0.5) * interval), maxInterval);
        if (lastFlushTime == 0L) {
            return delay;
        }
        // 距 lastFlushTime 不足60秒时 扣除已经过的时间
        long diff = lastFlushTime - SystemClock.elapsedRealtime();
        // diff is negative when the last flush is in the past; e.g. delay 5000 and last flush 3000
        // ms ago gives 2000, never below 0.
        return diff < 0L && diff > -60000L ? Math.max((int) (delay + diff), 0) : delay;
    }

    /**
     * Null or empty lists do nothing; otherwise ids not held in memory are still sent to the
     * database delete.
     */
    public final void removeReported(List<String> logIds) {
        if (logIds != null && logIds.size() != 0) {
            primaryQueue.removeByLogIds(logIds);
            backupQueue.removeByLogIds(logIds);
            // The delete runs on the database thread, so it happens after this method returns.
            EventThreads.eventDbThread.handler.post(new DeleteLogsTask(logIds));
            if (loadPending) {
                seenIds.addAll(logIds);
            }
            // Rebalances after removal, which can pull overflow or start a refill from the
            // database.
            enforceLimits();
        }
    }

    /**
     * Clearing flushTask is what lets scheduleFlush post a new task, since it returns early while
     * one is set.
     */
    public final void reset() {
        flushTask = null;
        flushLevel = 1;
        nextFlushTime = Long.MAX_VALUE;
        scheduleFlush();
    }

    /**
     * Returns without posting when both queues are empty or a task is already pending.
     */
    public final void scheduleFlush() {
        if (this.primaryQueue.size() + this.backupQueue.size() == 0) {
            return;
        }
        if (flushTask != null) {
            return;
        }
        FlushTask task = new FlushTask(this);
        flushTask = task;
        int level;
        // With importance on, the level is the highest importance in primaryQueue, or -2 when that
        // queue is empty; backupQueue is not scanned.
        if (!importanceEnabled) {
            level = 1;
        } else {
            level = -2;
            for (EventReportQueue.Node node = this.primaryQueue.head; node != null; node = node.next) {
                level = Math.max(level, node.report.getImportance());
            }
        }
        flushLevel = level;

        // flushLevel is assigned first because computeInterval reads it to resolve a custom
        // interval.
        int delay = computeInterval();
        EventLog.infoFormat("Event.Domain", logPrefix + "report next after %d", delay);

        // Recorded on the same elapsedRealtime clock that computeInterval compares against
        // lastFlushTime.
        this.nextFlushTime = SystemClock.elapsedRealtime() + (long) delay;
        EventThreads.eventThread.handler.postDelayed(task, delay);
    }


    // 处理内存API缓存
    // 1. 当 primaryQueue 大于 上限的 2/3 时
    // 超出部分转移到 backupQueue
    // 2. 当 backupQueue 大于 剩余上限 时 从尾部裁剪
    // 3. 当 backupQueue 小于 剩余上限的 2/3 时
    // 从 数据库 载入 到 内存
    public final void enforceLimits() {
        // A deprecated config empties both queues by dropping heads, tails and indexes, and skips
        // all loading.
        EventDomainConfig config = ConfigManager.SingletonHolder.INSTANCE.getDomainConfig(url);
        if (config.isDeprecated()) {
            this.primaryQueue.indexByLogId.clear();
            this.primaryQueue.head = null;
            this.primaryQueue.tail = null;
            this.backupQueue.indexByLogId.clear();
            this.backupQueue.head = null;
            this.backupQueue.tail = null;
            return;
        }

        // Example: limit 300 gives primary 200 and backup 100; a refill starts when backupQueue
        // falls below 66.
        int primaryLimit = 2 * config.getMemCacheLimit() / 3;
        int secondaryLimit = config.getMemCacheLimit() - primaryLimit;

        if (this.primaryQueue.size() > primaryLimit) {
            int diff = this.primaryQueue.size() - primaryLimit;

            // 超出的 Report 依次插入到 backupQueue 头部
            // 一个 Report 只会在一个缓存中
            int idx = diff;
            // Walks only the first diff nodes, the oldest. Each is pushed onto backupQueue's head,
            // so their order ends up reversed there.
            for (EventReportQueue.Node node = this.primaryQueue.head; node != null; node = node.next) {
                EventItem report = node.report;
                if (report != null) {
                    String logId = report.getLogId();
                    // Reports with an empty id or an id already in backupQueue are not copied, but
                    // they are still cut from primaryQueue below.
                    if (!TextUtils.isEmpty(logId) && !this.backupQueue.indexByLogId.containsKey(logId)) {
                        EventReportQueue.Node oldHead = this.backupQueue.head;
                        EventReportQueue.Node newNode = new EventReportQueue.Node(null, report, oldHead);
                        if (oldHead != null) {
                            oldHead.prev = newNode;
                        }
                        this.backupQueue.head = newNode;
                        if (this.backupQueue.tail == null) {
                            this.backupQueue.tail = newNode;
                        }
                        this.backupQueue.indexByLogId.put(logId, newNode);
                    }
                }
                // The loop stops after exactly diff nodes, even when some were skipped.
                if (--idx == 0) {
                    break;
                }
            }

            // 从 primaryQueue 移除已转移的 Report
            EventReportQueue.Node node;
            // Cuts the same diff nodes off primaryQueue's head; if that runs past the end, the
            // queue becomes empty.
            for (node = this.primaryQueue.head; diff > 0 && node != null; node = node.next, diff--) {
                this.primaryQueue.indexByLogId.remove(node.report.getLogId());
            }
            if (node != null) {
                node.prev = null;
            } else {
                this.primaryQueue.tail = null;
            }
            this.primaryQueue.head = node;
        }

        // Trimming drops the tail nodes from the index; the reports are not deleted from the
        // database.
        if (this.backupQueue.size() > secondaryLimit) {
            int diff = this.backupQueue.size() - secondaryLimit;

            // 从尾部裁剪超出的部分
            EventReportQueue.Node node;
            for (node = this.backupQueue.tail; diff > 0 && node != null; node = node.prev, diff--) {
                this.backupQueue.indexByLogId.remove(node.report.getLogId());
            }
            if (node != null) {
                node.next = null;
            } else {
                this.backupQueue.head = node;
            }
            this.backupQueue.tail = node;
            trimmed = false;
        } else if (this.backupQueue.size() < secondaryLimit * 2 / 3) {

            // 载入数据到内存缓存
            int requiredCount = secondaryLimit - this.backupQueue.size();
            // No load starts while one is pending or while trimmed is set.
            if (requiredCount != 0 && !loadPending && !trimmed) {
                // skipCount is the number of events already in memory, handed to the load task
                // together with the number still wanted.
                int skipCount = primaryQueue.size() + backupQueue.size();
                loadPending = true;
                EventThreads.eventDbThread.handler.post(new LoadLogsTask(this, requiredCount, skipCount));
            }
        }
    }

    /**
     * Appends reports from the head without removing them and returns the running size; each
     * report adds its length plus one.
     */
    public final int collectBatch(EventReportQueue queue, List<EventItem> batch, int totalSize, int sizeLimit) {
        for (EventReportQueue.Node node = queue.head; node != null; ) {
            EventReportQueue.Node temp = node.next;
            EventItem report = node.report;

            String eventString = report.getEventString();
            int length = TextUtils.isEmpty(eventString) ? 0 : eventString.length();
            // The check applies only once totalSize is above zero, so a first report larger than
            // sizeLimit is still added.
            if (totalSize > 0 && totalSize + length > sizeLimit) {
                return totalSize;
            }
            batch.add(report);
            totalSize += length + 1;

            node = temp;
        }
        return totalSize;
    }
}
