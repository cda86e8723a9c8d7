/*
 * Gives one shared lock object per absolute file path and wraps each read or write lock, try-lock
 * and unlock call with timing and a stall watchdog. Each operation posts a delayed timeout report
 * to a background handler, calls the matching method of the underlying ReentrantFileLock, then
 * cancels that report and records through VLockMonitor how long the call took. Callers get
 * instances only through get, so all users of one path share the same underlying lock; pairing
 * each lock with its unlock is left to the caller.
 */
package com.valdanor.pinduoduo.arch.vita.fs.lock;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VLock {
    private static final String TAG = "Vita.VLock";

    /**
     * Cache of lock objects keyed by absolute path; entries are only added, never removed, so an
     * instance lives for the rest of the process once created.
     */
    private static final Map<String, VLock> vLockCacheMap = new ConcurrentHashMap<>();

    /**
     * Operation names passed to VLockMonitor so its reports can tell which call was measured or
     * stalled.
     */
    public static final String LOCK_TYPE_LOCK_READ    = "lockRead";
    public static final String LOCK_TYPE_LOCK_WRITE   = "lockWrite";
    public static final String LOCK_TYPE_TRY_LOCK_READ  = "tryLockRead";
    public static final String LOCK_TYPE_TRY_LOCK_WRITE = "tryLockWrite";
    public static final String LOCK_TYPE_UNLOCK_READ  = "unLockRead";
    public static final String LOCK_TYPE_UNLOCK_WRITE = "unLockWrite";
    public static final String LOCK_TYPE_TRY_LOCK_READ_TIMEOUT  = "tryLockReadTimeout";
    public static final String LOCK_TYPE_TRY_LOCK_WRITE_TIMEOUT = "tryLockWriteTimeout";

    @NonNull
    private final File file;
    /**
     * Background handler that runs the delayed stall reports; the lock calls themselves run on the
     * caller's thread.
     */
    private final ThreadHandler handler;
    /**
     * Does the actual locking; every public method delegates to it exactly once.
     */
    private final ReentrantFileLock reentrantVLock;

    /**
     * Private so that instances come only from get, keeping one instance per path.
     */
    private VLock(@NonNull File file) {
        this.file = file;
        this.reentrantVLock = new ReentrantFileLock(file);
        this.handler = HandlerBuilder.obtain(ThreadBiz.BS);
    }

    /**
     * 按文件绝对路径获取缓存的锁，不存在时创建一把并缓存。
     */
    @NonNull
    public static VLock get(@NonNull File file) {
        // The absolute path is the key, so a relative and an absolute File for the same location
        // map to one lock.
        String path = file.getAbsolutePath();
        // Fast path without synchronization; ConcurrentHashMap makes this unsynchronized read
        // safe.
        VLock lock = vLockCacheMap.get(path);
        if (lock != null) {
            return lock;
        }
        // The interned string gives one monitor per path value, so only threads creating a lock
        // for the same path wait on each other; the second lookup inside stops two racing threads
        // from each putting their own instance.
        synchronized (path.intern()) {
            //noinspection DoubleCheck
            lock = vLockCacheMap.get(path);
            if (lock != null) {
                return lock;
            }
            lock = new VLock(file);
            vLockCacheMap.put(path, lock);
            return lock;
        }
    }


    /**
     * Blocks until the read lock is held, measuring the wait.
     */
    public void lockRead(@NonNull String biz) {
        // The Throwable is both the handler token for cancelling the stall report and a capture of
        // the caller's stack, which trackTimeout reports if the call is still running after 10
        // seconds.
        final Throwable tag = new Throwable();
        // Posted before the call so it fires even while this thread is stuck; for example a
        // 12-second wait produces a timeout report at 10 s and then a track report of about 12000
        // ms.
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_LOCK_READ, biz, tag), tag,  SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        try {
            reentrantVLock.lockRead();
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        // Cancelling by token removes only this call's pending report; if it has already run,
        // nothing is left to remove.
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_LOCK_READ, biz, endTime - startTime);
    }

    /**
     * Same sequence as lockRead, for the write lock.
     */
    public void lockWrite(@NonNull String biz) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_LOCK_WRITE, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        try {
            reentrantVLock.lockWrite();
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_LOCK_WRITE, biz, endTime - startTime);
    }

    /**
     * Returns the result of the non-waiting attempt, with the same watchdog and timing as
     * lockRead.
     */
    public boolean tryLockRead(@NonNull String biz) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_TRY_LOCK_READ, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        // Stays false when the delegate throws, so a failed attempt reads as not acquired.
        boolean ret = false;
        try {
            ret = reentrantVLock.tryLockRead();
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_TRY_LOCK_READ, biz, endTime - startTime);
        return ret;
    }

    /**
     * Write counterpart of tryLockRead; false when not acquired or on an exception.
     */
    public boolean tryLockWrite(@NonNull String biz) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_TRY_LOCK_WRITE, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        boolean ret = false;
        try {
            ret = reentrantVLock.tryLockWrite();
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }

        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_TRY_LOCK_WRITE, biz, endTime - startTime);
        return ret;
    }

    /**
     * Unlocks are also timed and watched for stalls, and are reported under their own operation
     * names.
     */
    public void unlockRead(@NonNull String biz) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_UNLOCK_READ, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        try {
            reentrantVLock.unlockRead();
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_UNLOCK_READ, biz, endTime - startTime);
    }

    public void unlockWrite(@NonNull String biz) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_UNLOCK_WRITE, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        try {
            reentrantVLock.unlockWrite();
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_UNLOCK_WRITE, biz, endTime - startTime);
    }

    /**
     * Tries for the read lock with a limit passed unchanged to the delegate; the stall report
     * keeps its own fixed 10-second delay regardless of that limit.
     */
    public boolean tryLockRead(@NonNull String biz, long time) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_TRY_LOCK_READ_TIMEOUT, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        boolean ret = false;
        try {
            ret = reentrantVLock.tryLockRead(time);
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_TRY_LOCK_READ_TIMEOUT, biz, endTime - startTime);
        return ret;
    }


    /**
     * Write counterpart of the timed read attempt; returns false when not acquired in time or on
     * an exception.
     */
    public boolean tryLockWrite(@NonNull String biz, long time) {
        final Throwable tag = new Throwable();
        handler.handler.postAtTime(() -> VLockMonitor.trackTimeout(file, LOCK_TYPE_TRY_LOCK_WRITE_TIMEOUT, biz, tag), tag, SystemClock.uptimeMillis() + 10 * 1000L);
        final long startTime = SystemClock.uptimeMillis();
        boolean ret = false;
        try {
            ret = reentrantVLock.tryLockWrite(time);
        } catch (Throwable throwable) {
            VitaContext.getErrorReporter().onCaughtThrowable(throwable);
        }
        final long endTime = SystemClock.uptimeMillis();
        handler.handler.removeCallbacksAndMessages(tag);
        VLockMonitor.track(file, LOCK_TYPE_TRY_LOCK_WRITE_TIMEOUT, biz, endTime - startTime);
        return ret;
    }
}
