package com.valdanor.pinduoduo.arch.vita.database.uri;

/**
 * The uri table could not be read or written: its lock was not had in time, or the database
 * failed.
 */
public class UriTableAccessException extends RuntimeException {

    /**
     * In SafelyUriDao the cause is null for a lock timeout, and the database exception otherwise.
     */
    public UriTableAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
