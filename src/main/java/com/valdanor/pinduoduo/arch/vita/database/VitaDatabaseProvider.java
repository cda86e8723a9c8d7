package com.valdanor.pinduoduo.arch.vita.database;

import androidx.annotation.NonNull;

/**
 * Opens the database on demand and handles what its calls throw.
 */
public interface VitaDatabaseProvider extends VitaDatabaseApi {

    /**
     * Opens the database if it is not already open.
     */
    void ensureOpen();

    void handleException(@NonNull Exception exception);
}
