/*
 * Runnable that saves the current error set. It first takes the helper's in-process write lock and
 * then the cross-process file lock. It writes and broadcasts through writeErrorInfo, then releases
 * the two locks in reverse order.
 */
package com.valdanor.pinduoduo.apollo.internal;

import com.valdanor.core.log.Logger;

import java.io.IOException;

public class ErrorInfoUpdateTask implements Runnable {

    public final ErrorInfoHelper owner;
    public final String moduleId;

    public ErrorInfoUpdateTask(ErrorInfoHelper helper, String errorModuleId) {
        owner = helper;
        moduleId = errorModuleId;
    }

    @Override
    public void run() {
        try {
            // A failure to lock is logged and the write still goes ahead.
            owner.writeLock.lock();
        } catch (Exception e) {
            Logger.e("Apollo.MMKVFileErrorHelper", "writeLock exception: ", e);
        }

        owner.mErrorInfoStore.createProcessLock();
        try {
            // Passes a null pair and writes the whole set, not only this moduleId.
            ErrorInfoHelper.writeErrorInfo(owner, moduleId, null);
        } catch (IOException e) {
            Logger.e("Apollo.MMKVFileErrorHelper", "writeErrorInfo exception: ", e);
        } finally {
            // This runs in finally, so the file lock is released even when writeErrorInfo throws
            // IOException.
            owner.mErrorInfoStore.releaseProcessLock();
            ErrorInfoHelper.unlockWrite(owner);
        }
    }
}
