/*
 * Implements a lock between processes on a named file in the app's basic-support scene directory,
 * using java.nio file locks. A caller constructs it with a file name and acquires with
 * createProcessLock (blocking) or createProcessLockNotWait (non-blocking). The channel and lock
 * end up in public fields. releaseProcessLock then reads those fields to release the lock and
 * close the channel.
 */
package com.valdanor.pinduoduo.apollo.task;

import android.app.PddActivityThread;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

//基于文件的进程锁
public class FileLockHelper {
    /**
     * 锁文件名
     */
    public final String fileName;

    //文件通道
    @Nullable
    public FileChannel fileChannel = null;

    //文件锁
    @Nullable
    public FileLock fileLock = null;

    /**
     * Only the file name is kept; the directory is resolved again on every acquire.
     */
    public FileLockHelper(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @description 获取文件锁
     * fileChannel.lock()会阻塞等待锁释放
     */
    public void createProcessLock() {
        File lockDir = CommandCommands.getSceneDir(PddActivityThread.getApplication(), SceneType.BASIC_SUPPORT);
        try {
            File file = new File(lockDir, fileName);
            // Append mode opens the file, creating it if absent, without truncating it. It also
            // makes the channel writable, which an exclusive lock requires.
            fileChannel = new FileOutputStream(file, true).getChannel();
            // Blocks until no other process holds the lock. A second overlapping lock from the
            // same JVM throws OverlappingFileLockException, which lands in the catch below.
            fileLock = this.fileChannel.lock();
        } catch (Exception e) {
            Logger.e("Apollo.FileLockHelper", "createProcessLock exception: ", e);
            // Closing the channel on failure keeps the file descriptor from staying open after a
            // failed acquire.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @description 尝试获取文件锁，不等待
     */
    public void createProcessLockNotWait() {
        File lockDir = CommandCommands.getSceneDir(PddActivityThread.getApplication(), SceneType.BASIC_SUPPORT);
        try {
            File file = new File(lockDir, fileName);
            fileChannel = new FileOutputStream(file, true).getChannel();
            // Returns null at once when another process holds the lock. The channel then stays
            // open and fileLock is null, so callers should check fileLock and still call
            // releaseProcessLock to close the channel.
            fileLock = fileChannel.tryLock();
            if (fileLock == null || !fileLock.isValid()) {
                Logger.e("Apollo.FileLockHelper", "createProcessLockNotWait file has locked: " + fileName);
            }
        } catch (Exception e) {
            Logger.e("Apollo.FileLockHelper", "createProcessLockNotWait exception: ", e);
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @return 是否释放成功
     * @description 释放文件锁
     */
    public boolean releaseProcessLock() {
        // Releases first, then closes in finally, so the channel is closed even if release throws.
        // Closing a channel also drops any lock still held through it.
        try {
            if (null != fileLock) {
                fileLock.release();
            }
        } catch (Exception e) {
            Logger.e("Apollo.FileLockHelper", "release lock failed", e);
            return false;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Also true when there was no lock to release.
        return true;
    }
}
