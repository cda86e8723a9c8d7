/*
 * Wraps another VitaAccessDao so that every call runs under a VLock and no exception reaches the
 * caller. Reads take the read lock and inserts take the write lock, each tried with a timeout
 * argument of 10000. If the lock is not obtained, or the delegate throws, the call falls back to
 * an empty list, null or a silent no-op. A caught exception is first passed to
 * VitaDatabaseExceptionHandler, logged and reported to the error tracker. Callers therefore cannot
 * tell a failure from a missing record.
 */
package com.valdanor.pinduoduo.arch.vita.database.access;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseExceptionHandler;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SafelyVitaAccessDao implements VitaAccessDao {

    private static final String TAG = "Vita.SafelyVitaAccessDao";

    private final VitaAccessDao delegate;
    /**
     * Every successful tryLock below is paired with the matching unlock in a finally block.
     */
    private final VLock vLock;

    public SafelyVitaAccessDao(@NonNull VitaAccessDao delegate, @NonNull VLock vLock) {
        this.delegate = delegate;
        this.vLock = vLock;
    }

    @NonNull
    @Override
    public List<VitaAccessInfo> getByCompId(@NonNull final String compId) {
        String actionName = "getVitaAccessInfoByCompId";
        // When tryLockRead returns false the whole try block is skipped, so no unlock is attempted
        // and the empty list below is returned.
        if (vLock.tryLockRead(actionName, 10000L)) {
            try {
                return delegate.getByCompId(compId);
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", actionName), e);
                HashMap<String, String> error = new HashMap<>();
                // e.getMessage() may be null; HashMap accepts null values, so the report is still
                // sent.
                error.put("exception", e.getMessage());
                error.put("compId", compId);
                VitaContext.getErrorTracker().track(37, actionName, error);
            } finally {
                vLock.unlockRead(actionName);
            }
        }

        // This line is also reached after a caught exception, because the catch block does not
        // return.
        return new ArrayList<>();
    }

    @Nullable
    @Override
    public VitaAccessInfo getByCompIdVersion(@NonNull final String compId, @NonNull final String version) {
        String actionName = "getVitaAccessInfoByCompIdVersion";
        if (vLock.tryLockRead(actionName, 10000L)) {
            try {
                return delegate.getByCompIdVersion(compId, version);
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", actionName), e);
                HashMap<String, String> error = new HashMap<>();
                error.put("exception", e.getMessage());
                error.put("compId", compId);
                VitaContext.getErrorTracker().track(37, actionName, error);
            } finally {
                vLock.unlockRead(actionName);
            }
        }

        // Null here covers a lock timeout, a delegate failure and a missing row alike.
        return null;
    }

    @Override
    public void insert(@NonNull final VitaAccessInfo accessInfo) {
        String actionName = "insertVitaAccessInfo";
        if (vLock.tryLockWrite(actionName, 10000L)) {
            try {
                delegate.insert(accessInfo);
                Logger.i(TAG, "insert success");
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", actionName), e);
                HashMap<String, String> error = new HashMap<>();
                error.put("exception", e.getMessage());
                error.put("compId", accessInfo.compId);
                VitaContext.getErrorTracker().track(37, actionName, error);
            } finally {
                vLock.unlockWrite(actionName);
            }
        }
    }

    @Override
    public void insertAll(@NonNull final List<VitaAccessInfo> vitaAccessInfoList) {
        String actionName = "insertAllVitaAccessInfo";
        if (vLock.tryLockWrite(actionName, 10000L)) {
            try {
                delegate.insertAll(vitaAccessInfoList);
                Logger.i(TAG, "insertAll success");
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", actionName), e);
                HashMap<String, String> error = new HashMap<>();
                error.put("exception", e.getMessage());
                // For a batch, the list size is reported instead of the individual ids.
                error.put("size", String.valueOf(vitaAccessInfoList.size()));
                VitaContext.getErrorTracker().track(37, actionName, error);
            } finally {
                vLock.unlockWrite(actionName);
            }
        }
    }

    @NonNull
    @Override
    public List<VitaAccessInfo> loadAll() {
        String actionName = "loadAllVitaAccessInfo";
        // The empty list is set first so that a lock timeout and a caught exception both return
        // it; it is replaced only when the delegate returns normally.
        List<VitaAccessInfo> ret = new ArrayList<>();
        if (vLock.tryLockRead(actionName, 10000L)) {
            try {
                ret = delegate.loadAll();
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", actionName), e);
                HashMap<String, String> error = new HashMap<>();
                error.put("exception", e.getMessage());
                VitaContext.getErrorTracker().track(37, actionName, error);
            } finally {
                vLock.unlockRead(actionName);
            }
        }

        return ret;
    }
}
