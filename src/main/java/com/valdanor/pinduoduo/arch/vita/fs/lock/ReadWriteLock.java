package com.valdanor.pinduoduo.arch.vita.fs.lock;

/**
 * A read-write lock whose try methods may wait up to the given milliseconds.
 */
public interface ReadWriteLock {

    void lockRead();

    void lockWrite();

    /**
     * Each try returns false when the lock isn't taken, and only a true result must be paired with
     * its unlock.
     */
    boolean tryLockRead();

    boolean tryLockRead(long millis);

    boolean tryLockWrite();

    boolean tryLockWrite(long millis);

    void unlockRead();

    void unlockWrite();
}
