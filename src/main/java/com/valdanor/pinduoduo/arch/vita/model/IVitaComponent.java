package com.valdanor.pinduoduo.arch.vita.model;

import androidx.annotation.NonNull;

/**
 * A component as the app ships it among its assets.
 */
public interface IVitaComponent {

    /**
     * Every string getter must return non-null, even when the value is empty.
     */
    @NonNull
    String uniqueName();

    @NonNull
    String version();

    @NonNull
    String dirName();

    @NonNull
    String type();

    @NonNull
    String buildNumber();

    long fileSize();

    int backupType();
}
