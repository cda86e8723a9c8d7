/*
 * Guards a file across threads of this process and across processes by pairing per-object hold
 * counters with OS file locks taken through FileChannel. Only an acquisition made while both
 * counters are zero takes a real lock: shared through a read channel, or exclusive through a write
 * channel. Nested acquisitions only raise a counter, and the real lock is given up when the last
 * hold goes. lockWrite trades a held shared lock for an exclusive one, tryLockWrite refuses that
 * trade, and releasing the last write hold while reads remain trades back to shared. Counter
 * changes happen only in synchronized methods, and the timed variants poll the untimed try
 * methods.
 */
package com.valdanor.pinduoduo.arch.vita.fs.lock;

import android.os.SystemClock;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Each instance keeps its own counters and FileLock fields, so holds are counted per object, not
 * per file path.
 */
public class ReentrantFileLock implements ReadWriteLock {

    private static final String TAG = "Vita.ReentrantFileLock";
    /**
     * Every acquisition opens a fresh stream on this file; the lock lives on that stream's channel
     * until the matching unlock closes it.
     */
    private final File file;
    /**
     * Number of read holds not yet released through this object; changed only inside synchronized
     * methods.
     */
    private volatile int readLockCounter = 0;
    /**
     * Number of write holds not yet released; while it is positive, read requests only count up,
     * because the exclusive lock already covers reading.
     */
    private volatile int writeLockCounter = 0;

    /**
     * Set on each successful exclusive acquisition and never cleared; after release it stays set
     * but isValid() turns false, which is why hasWriteLock and doUnlockWrite test validity as well
     * as null.
     */
    @Nullable
    private FileLock writeProcessLock;

    /**
     * Set on each successful shared acquisition and, like writeProcessLock, left in place after
     * release with isValid() false.
     */
    @Nullable
    private FileLock readProcessLock;

    public ReentrantFileLock(File file) {
        this.file = file;
        // If the file is missing, it is created so the streams opened by later lock calls find it.
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e) {
                // The failure is only printed; construction still completes, and each later lock
                // attempt logs its own failure to open the file.
                e.printStackTrace();
            }
        }
    }

    private void doLockRead() {
        FileChannel channel = null;
        try {
            // A shared lock needs a channel opened for reading, hence the input stream.
            channel = new FileInputStream(file).getChannel();
            // A shared lock over the whole range from 0 to Long.MAX_VALUE; it blocks while another
            // process holds an exclusive lock, and since callers hold this object's monitor, other
            // threads using this object wait too.
            readProcessLock = channel.lock(0L, Long.MAX_VALUE, true);
        } catch (Throwable ex) {
            // On failure the new channel is closed and readProcessLock keeps its earlier value.
            Logger.e(TAG, "doLockRead", ex);
            CommandCommands.closeQuietly(channel);
        }
    }

    private void doLockWrite() {
        FileChannel channel = null;
        try {
            // An exclusive lock needs a writable channel; a FileOutputStream opened without append
            // truncates the file to zero length.
            channel = new FileOutputStream(file).getChannel();
            // The no-argument lock() is exclusive over the whole file and blocks until no other
            // process holds any overlapping lock.
            writeProcessLock = channel.lock();
        } catch (Exception e) {
            Logger.e(TAG, "doLockWrite", e);
            CommandCommands.closeQuietly(channel);
        }
    }

    private boolean doTryLockRead() {
        FileChannel channel = null;
        try {
            channel = new FileInputStream(file).getChannel();
            // Returns null rather than blocking if another process holds an overlapping exclusive
            // lock. The channel is then passed to CommandCommands.closeQuietly, because no lock owns
            // it.
            FileLock lock = channel.tryLock(0L, Long.MAX_VALUE, true);
            if (lock != null && lock.isValid()) {
                readProcessLock = lock;
                return true;
            }
            CommandCommands.closeQuietly(channel);
        } catch (Exception e) {
            Logger.e(TAG, "doTryLockRead", e);
            CommandCommands.closeQuietly(channel);
        }
        return false;
    }

    private boolean doTryLockWrite() {
        FileChannel channel = null;
        try {
            channel = new FileOutputStream(file).getChannel();
            // The no-argument tryLock() is exclusive and returns null at once if another process
            // holds an overlapping lock.
            FileLock lock = channel.tryLock();
            if (lock != null && lock.isValid()) {
                writeProcessLock = lock;
                return true;
            }
            CommandCommands.closeQuietly(channel);
        } catch (Exception e) {
            Logger.e(TAG, "doTryLockWrite", e);
            CommandCommands.closeQuietly(channel);
        }
        return false;
    }

    /**
     * Releases the shared lock and closes its channel; the field is not nulled, so a second call
     * finds isValid() false and does nothing.
     */
    private void doUnlockRead() {
        try {
            if (readProcessLock != null && readProcessLock.isValid()) {
                // The lock is released before CommandCommands.closeQuietly is given its channel,
                // keeping that order.
                readProcessLock.release();
                CommandCommands.closeQuietly(readProcessLock.channel());
            }
        } catch (Exception e) {
            Logger.e(TAG, "doUnlockRead", e);
            CommandCommands.closeQuietly(readProcessLock.channel());
        }
    }

    private void doUnlockWrite() {
        try {
            if (writeProcessLock != null && writeProcessLock.isValid()) {
                // Released while the channel is still open, because release() on a closed channel
                // throws ClosedChannelException.
                writeProcessLock.release();
                CommandCommands.closeQuietly(writeProcessLock.channel());
            }
        } catch (Exception e) {
            // Closing the channel on failure also drops any lock still held through it.
            CommandCommands.closeQuietly(writeProcessLock.channel());
            Logger.e(TAG, "doUnlockWrite", e);
        }
    }

    /**
     * Returns "true" or "false" for the %s slots of the log messages.
     */
    private String hasReadLock() {
        return String.valueOf(readProcessLock != null && readProcessLock.isValid());
    }

    private String hasWriteLock() {
        return String.valueOf(writeProcessLock != null && writeProcessLock.isValid());
    }

    @Override
    public synchronized void lockRead() {
        // 当前线程会block住，无法获得锁时，一直处于阻塞状况，其它变化也无法获得锁
        if (readLockCounter == 0 && writeLockCounter == 0) {
            logVerbose(0);
            // First hold of any kind: take the real shared lock.
            doLockRead();
            readLockCounter++;
            logVerbose(3);
        }
        // reentrancy, 这里只是刷新引用计数
        else {
            // Also reached while only write holds exist: read 0, write 1 becomes read 1, write 1
            // with no shared lock taken.
            logVerbose(4);
            readLockCounter++;
            logVerbose(3);
        }
    }

    @Override
    public synchronized void lockWrite() {
        // 当前线程会block住，无法获得锁时，一直处于阻塞状况，其它变化也无法获得锁
        // 当前无锁，获得一个写入锁，会阻塞所有的读写
        if (readLockCounter == 0 && writeLockCounter == 0) {
            logVerbose(2);
            doLockWrite();
            writeLockCounter++;
            logVerbose(5);
        }
        // 持有读锁时，先释放读锁再获取写锁
        else if (readLockCounter > 0 && writeLockCounter == 0) {
            logVerbose(6);
            // Between these two calls this object holds no file lock, so another process can
            // acquire the file first; readLockCounter stays as it was, e.g. read 2, write 0
            // becomes read 2, write 1 with only the exclusive lock held.
            doUnlockRead();
            doLockWrite();
            writeLockCounter++;
            logVerbose(5);
        }
        // 这里是升级降级 reentrancy, 该情况只是刷新引用计数
        else {
            // Reached whenever write holds exist, whatever the read count.
            logVerbose(7);
            writeLockCounter++;
            logVerbose(5);
        }
    }

    @Override
    public synchronized boolean tryLockRead() {
        // 无法获得锁时，当前线程立马返回
        if (readLockCounter == 0 && writeLockCounter == 0) {
            logVerbose(8);
            // On failure the counters stay unchanged, so a false result needs no unlock.
            if (doTryLockRead()) {
                readLockCounter++;
                logVerbose(9);
                return true;
            }
            logVerbose(10);
            return false;
        }
        // 这里是锁的reentrancy, 直接刷新引用计数
        else {
            logVerbose(21);
            readLockCounter++;
            logVerbose(9);
            return true;
        }
    }

    @Override
    public synchronized boolean tryLockWrite() {
        // 无法获得锁时，当前线程立马返回
        // 当前无锁，获得一个写入锁，会阻塞所有的读写
        if (readLockCounter == 0 && writeLockCounter == 0) {
            logVerbose(22);
            if (doTryLockWrite()) {
                writeLockCounter++;
                logVerbose(11);
                return true;
            }
            logVerbose(11);
            return false;
        }
        // 持有读锁时不升级为写锁，直接返回false
        else if (readLockCounter > 0 && writeLockCounter == 0) {
            // Unlike lockWrite, the shared lock is kept and no swap is tried.
            logVerbose(23);
            return false;
        }
        // 这里是升级降级 reentrancy, 该情况只是刷新引用计数
        else {
            logVerbose(24);
            writeLockCounter++;
            logVerbose(11);
            return true;
        }
    }

    @Override
    public synchronized void unlockRead() {
        // 非法解锁状态
        if (readLockCounter == 0) {
            // Unbalanced unlock: only logging, no counter goes below zero.
            logVerbose(12);
            logVerbose(14);
        }
        // 最后一个锁读锁
        else if (readLockCounter == 1 && writeLockCounter == 0) {
            // Example: read 1, write 0 releases the shared lock and leaves both counters at zero.
            logVerbose(13);
            doUnlockRead();
            readLockCounter--;
            logVerbose(14);
        }
        // 这里是升级降级 reentrancy, 该情况只是刷新引用计数
        else {
            // Covers read above 1, or any read count with write holds; in the latter case the
            // exclusive lock stays until unlockWrite.
            logVerbose(15);
            readLockCounter--;
            logVerbose(14);
        }
    }

    @Override
    public synchronized void unlockWrite() {
        // 非法解锁状态
        if (writeLockCounter == 0) {
            logVerbose(16);
            logVerbose(18);
        }
        // 存在重入状态
        else if (writeLockCounter > 1) {
            // Nested write hold: the exclusive lock is kept.
            logVerbose(17);
            writeLockCounter--;
            logVerbose(18);
        }
        // 写锁降级为读锁
        else if (readLockCounter > 0 && writeLockCounter == 1) {
            // Downgrade example: read 2, write 1 releases the exclusive lock, takes a blocking
            // shared lock and ends at read 2, write 0, so readers keep a real lock.
            logVerbose(19);
            doUnlockWrite();
            doLockRead();
            writeLockCounter--;
            logVerbose(18);
        }
        // 解锁写锁
        else {
            // Only write 1, read 0 reaches this branch, so the exclusive lock is released and
            // nothing replaces it.
            logVerbose(20);
            doUnlockWrite();
            writeLockCounter--;
            logVerbose(18);
        }
    }

    @Override
    public boolean tryLockRead(long millis) {
        // uptimeMillis is monotonic, so wall-clock changes do not stretch or cut the wait.
        long start = SystemClock.uptimeMillis();
        // Polls every 200 ms: with millis 500, attempts run near 0, 200 and 400 ms and the loop
        // ends after the 600 ms check; millis of 0 or less makes no attempt and returns false.
        while (SystemClock.uptimeMillis() - start < millis) {
            // Each attempt takes the monitor separately, so other threads can change the counters
            // between attempts.
            if (tryLockRead()) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (Throwable e) {
                // An interrupt during the sleep ends the wait with false; the InterruptedException
                // clears the thread's interrupt flag.
                break;
            }
        }
        return false;
    }

    @Override
    public boolean tryLockWrite(long millis) {
        // Same polling as the read variant; while this object holds only read locks, every attempt
        // returns false until the time runs out.
        long start = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() - start < millis) {
            if (tryLockWrite()) {
                return true;
            }
            try {
                Thread.sleep(200);
            } catch (Throwable e) {
                break;
            }
        }
        return false;
    }

    // keep at the tail===================================
    private void logVerbose(int index) {
        // Each index picks one message that prints both counters and whether each FileLock is
        // still valid; an index with no case logs nothing.
        switch (index) {
            case 0:
                Logger.v(TAG, "lockRead before => read lock count: %d(%s), write lock count: %d(%s), do lock read",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 2:
                Logger.v(TAG, "lockWrite before => read lock count: %d(%s), write lock count: %d(%s), do lock write",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 3:
                Logger.v(TAG, "lockRead after => read lock count: %d(%s), write lock count: %d(%s)"
                        , readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 4:
                Logger.v(TAG, "lockRead before => read lock count: %d(%s), write lock count: %d(%s), do read counter++",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 5:
                Logger.v(TAG, "lockWrite after => read lock count: %d(%s), write lock count: %d(%s)",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 6:
                Logger.v(TAG, "lockWrite before => read lock count: %d(%s), write lock count: %d(%s), do unlock read() and lock write()",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 7:
                Logger.v(TAG, "lockWrite before => read lock count: %d(%s), write lock count: %d(%s), do write counter++",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 8:
                Logger.v(TAG, "tryLockRead before => read lock count: %d(%s), write lock count: %d(%s), do lock read",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 9:
                Logger.v(TAG, "tryLockRead after => read lock count: %d(%s), write lock count: %d(%s)",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 10:
                Logger.v(TAG, "tryLockRead after => read lock count: %d(%s), write lock count: %d(%s)",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 11:
                Logger.v(TAG, "tryLockWrite after => read lock count: %d(%s), write lock count: %d(%s)",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 12:
                Logger.v(TAG, "unlockRead before => read lock count: %d(%s), write lock count: %d(%s), do nothing",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 13:
                Logger.v(TAG, "unlockRead before => read lock count: %d(%s), write lock count: %d(%s), do unlock read",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 14:
                Logger.v(TAG, "unlockRead after => read lock count: %d(%s), write lock count: %d(%s)",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 15:
                Logger.v(TAG, "unlockRead before => read lock count: %d(%s), write lock count: %d(%s), do read counter--",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 16:
                Logger.v(TAG, "unlockWrite before => read lock count: %d(%s), write lock count: %d(%s), do nothing",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 17:
                Logger.v(TAG, "unlockWrite before => read lock count: %d(%s), write lock count: %d(%s), do write counter--",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 18:
                Logger.v(TAG, "unlockWrite after => read lock count: %d(%s), write lock count: %d(%s)",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 19:
                Logger.v(TAG, "unlockWrite before => read lock count: %d(%s), write lock count: %d(%s), do lock read()",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 20:
                Logger.v(TAG, "unlockWrite before => read lock count: %d(%s), write lock count: %d(%s), do unlock write",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 21:
                Logger.v(TAG, "tryLockRead before => read lock count: %d(%s), write lock count: %d(%s), do read counter++",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 22:
                Logger.v(TAG, "tryLockWrite before => read lock count: %d(%s), write lock count: %d(%s), do lock write",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 23:
                Logger.v(TAG, "tryLockWrite before => read lock count: %d(%s), write lock count: %d(%s), do unlock read() and lock write()",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            case 24:
                Logger.v(TAG, "tryLockWrite before => read lock count: %d(%s), write lock count: %d(%s), do write counter++",
                        readLockCounter, hasReadLock(), writeLockCounter, hasWriteLock());
                break;
            default:
                break;
        }
    }
}
