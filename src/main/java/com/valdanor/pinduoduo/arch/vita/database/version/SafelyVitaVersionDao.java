/*
 * Wraps another VitaVersionDao so each call runs under a VLock, with reads taking the read lock
 * and writes taking the write lock, and no exception from the delegate escapes. Each method first
 * tries the lock with a 10000 timeout; if the lock is not obtained the delegate is never called,
 * reads return an empty list and writes do nothing. When the delegate throws, the exception goes
 * to VitaDatabaseExceptionHandler, is logged, and is reported to the error tracker with a small
 * map of context. The lock is released in finally either way.
 */
package com.valdanor.pinduoduo.arch.vita.database.version;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseExceptionHandler;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * VitaVersionDao wrapper that guards calls with a lock and catches and reports database exceptions.
 */
public class SafelyVitaVersionDao implements VitaVersionDao {

    private static final String TAG = "Vita.SafelyVitaVersionDao";

    /**
     * Underlying DAO that performs the queries; this class adds only locking and error handling
     * around it.
     */
    private final VitaVersionDao delegate;
    private final VLock vLock;

    public SafelyVitaVersionDao(VitaVersionDao delegate, VLock vLock) {
        this.delegate = delegate;
        this.vLock = vLock;
    }

    @Override
    @NonNull
    public List<VitaVersionInfo> getByCompId(@NonNull String compId) {
        // Starts empty so that a lock timeout and a thrown query both return an empty list rather
        // than null, which a caller cannot tell apart from having no matching rows.
        List<VitaVersionInfo> list = new ArrayList<>();
        if (vLock.tryLockRead("getVitaVersionInfoByCompId", 10000L)) {
            try {
                list = delegate.getByCompId(compId);
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", "getVitaVersionInfoByCompId"), e);

                // Context for the report is the component id, the operation name and the exception
                // message, which may be null.
                HashMap<String, String> exceptionKvStat = new HashMap<>();
                exceptionKvStat.put("compId", compId);
                exceptionKvStat.put("biz", "getVitaVersionInfoByCompId");
                exceptionKvStat.put("exception", e.getMessage());
                VitaContext.getErrorTracker().track(37, "getVitaVersionInfoByCompId", exceptionKvStat);

            } finally {
                vLock.unlockRead("getVitaVersionInfoByCompId");
            }
        }
        return list;
    }

    @Override
    public void insert(@NonNull VitaVersionInfo vitaVersionInfo) {
        if (vLock.tryLockWrite("insertVitaVersionInfo", 10000L)) {
            try {
                delegate.insert(vitaVersionInfo);
                Logger.i(TAG, "insert success");
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", "insertVitaVersionInfo"), e);

                HashMap<String, String> exceptionKvStat = new HashMap<>();
                exceptionKvStat.put("exception", e.getMessage());
                // The report carries the record's component and operator fields, and the insert is
                // not retried.
                exceptionKvStat.put("compId", vitaVersionInfo.compId);
                exceptionKvStat.put("operator", vitaVersionInfo.operator);
                VitaContext.getErrorTracker().track(37, "insertVitaVersionInfo", exceptionKvStat);

            } finally {
                vLock.unlockWrite("insertVitaVersionInfo");
            }
        }
    }

    @Override
    public void insertAll(@NonNull List<VitaVersionInfo> vitaVersionInfoList) {
        Logger.i(TAG, "insertAllVitaVersionInfo");
        // The write lock is held for the whole batch, so the delegate's single transaction runs
        // under one lock hold.
        if (vLock.tryLockWrite("insertAllVitaVersionInfo", 10000L)) {
            try {
                delegate.insertAll(vitaVersionInfoList);
                Logger.i(TAG, "insertAll success");
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", "insertAllVitaVersionInfo"), e);

                HashMap<String, String> exceptionKvStat = new HashMap<>();
                exceptionKvStat.put("exception", e.getMessage());
                exceptionKvStat.put("biz", "insertAllVitaVersionInfo");
                // Only the batch size is reported, not the individual component ids.
                exceptionKvStat.put("size", String.valueOf(vitaVersionInfoList.size()));
                VitaContext.getErrorTracker().track(37, "insertAllVitaVersionInfo", exceptionKvStat);

            } finally {
                vLock.unlockWrite("insertAllVitaVersionInfo");
            }
        }
    }

    @Override
    @NonNull
    public List<VitaVersionInfo> loadAll() {
        // Same fallback as getByCompId: the list stays empty on a lock timeout or a failed query.
        List<VitaVersionInfo> list = new ArrayList<>();
        if (vLock.tryLockRead("loadAllVitaVersionInfo", 10000L)) {
            try {
                list = delegate.loadAll();
            } catch (Exception e) {
                VitaDatabaseExceptionHandler.handleException(e);
                Logger.e(TAG, String.format("on catch exception in %s", "loadAllVitaVersionInfo"), e);

                HashMap<String, String> exceptionKvStat = new HashMap<>();
                exceptionKvStat.put("exception", e.getMessage());
                exceptionKvStat.put("biz", "loadAllVitaVersionInfo");
                VitaContext.getErrorTracker().track(37, "loadAllVitaVersionInfo", exceptionKvStat);

            } finally {
                vLock.unlockRead("loadAllVitaVersionInfo");
            }
        }
        return list;
    }
}
