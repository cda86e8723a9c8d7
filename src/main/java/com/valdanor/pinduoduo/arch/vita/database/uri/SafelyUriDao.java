package com.valdanor.pinduoduo.arch.vita.database.uri;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.database.VitaDatabaseExceptionHandler;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;

import java.util.List;

/**
 * UriDao under the database's cross-process lock. A call that cannot take the lock within 10 s,
 * or whose query fails, throws UriTableAccessException.
 */
public class SafelyUriDao implements UriDao {

    /**
     * 10000 ms, which is 10 s, for both read and write locks.
     */
    private static final long LOCK_TIMEOUT = 10000L;

    private final UriDao delegate;

    private final VLock vLock;

    public SafelyUriDao(@NonNull UriDao delegate, @NonNull VLock vLock) {
        this.delegate = delegate;
        this.vLock = vLock;
    }

    @Override
    public List<UriInfo> loadAll() {
        String action = "loadAllUriInfo";
        if (!vLock.tryLockRead(action, LOCK_TIMEOUT)) {
            // Thrown before the try, so a lock that was never taken is never unlocked.
            throw new UriTableAccessException(action + " lock timeout", null);
        }
        try {
            return delegate.loadAll();
        } catch (Exception e) {
            throw failed(action, e);
        } finally {
            // Released on success and on failure alike.
            vLock.unlockRead(action);
        }
    }

    @Override
    public void insertAll(List<UriInfo> uriInfos) {
        String action = "insertAllUriInfo";
        write(action, () -> delegate.insertAll(uriInfos));
    }

    @Override
    public void deleteAll(List<UriInfo> uriInfos) {
        String action = "deleteAllUriInfo";
        write(action, () -> delegate.deleteAll(uriInfos));
    }

    @Override
    public void deleteByCompId(String compId) {
        String action = "deleteUriInfoByCompId";
        write(action, () -> delegate.deleteByCompId(compId));
    }

    /**
     * Same pattern as loadAll, with the write lock.
     */
    private void write(String action, Runnable operation) {
        if (!vLock.tryLockWrite(action, LOCK_TIMEOUT)) {
            throw new UriTableAccessException(action + " lock timeout", null);
        }
        try {
            operation.run();
        } catch (Exception e) {
            throw failed(action, e);
        } finally {
            vLock.unlockWrite(action);
        }
    }

    /**
     * The provider sees the database error first; the wrapped exception keeps it as the cause.
     */
    private static UriTableAccessException failed(String action, Exception e) {
        VitaDatabaseExceptionHandler.handleException(e);
        return new UriTableAccessException(action + " failed", e);
    }
}
