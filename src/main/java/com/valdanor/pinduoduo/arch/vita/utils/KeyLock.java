/*
 * Gives per-key mutual exclusion that a thread may re-enter. The shared map keeps each key's
 * latest semaphore, and a per-thread map counts this thread's holds. Nested lock calls therefore
 * do not wait, and only the last matching unlock frees the key.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

/**
 * 通过 key 来锁定代码块，只允许串行执行
 */
public class KeyLock<K> {

    private final ConcurrentMap<K, Semaphore> map = new ConcurrentHashMap<>();

    private final ThreadLocal<Map<K, LockInfo>> local = new ThreadLocal<Map<K, LockInfo>>() {
        @Override
        public Map<K, LockInfo> initialValue() {
            return new HashMap<>();
        }
    };

    public static class LockInfo {
        private final Semaphore current;
        private int lockCount;

        private LockInfo(Semaphore current) {
            this.current = current;
            this.lockCount = 1;
        }
    }

    public void lock(K id) {
        if (id == null) {
            return;
        }
        LockInfo lockInfo = local.get().get(id);
        if (lockInfo == null) {
            // The new semaphore starts already taken and replaces the previous one in the map. The
            // caller then waits on that previous semaphore, so lockers queue in the order of their
            // map.put, each one freed by its predecessor's unlock.
            Semaphore nlock = new Semaphore(1);
            nlock.acquireUninterruptibly();
            Semaphore lock = map.put(id, nlock);
            if (lock != null) {
                lock.acquireUninterruptibly();
            }
            local.get().put(id, new LockInfo(nlock));
        } else {
            ++lockInfo.lockCount;
        }
    }

    public void unlock(K id) {
        if (id == null) {
            return;
        }
        LockInfo lockInfo = local.get().get(id);
        if (lockInfo != null && --lockInfo.lockCount == 0) {
            lockInfo.current.release();
            // Removes the entry only if it still maps to this thread's semaphore, so a successor's
            // entry stays.
            map.remove(id, lockInfo.current);
            local.get().remove(id);
        }
    }

    public void lock(K[] ids) {
        if (ids == null) {
            return;
        }
        for (K id : ids) {
            lock(id);
        }
    }

    public void unlock(K[] ids) {
        if (ids == null) {
            return;
        }
        for (K id : ids) {
            unlock(id);
        }
    }
}
