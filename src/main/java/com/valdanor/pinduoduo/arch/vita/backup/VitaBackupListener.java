package com.valdanor.pinduoduo.arch.vita.backup;

/**
 * Progress of unpacking a built-in component.
 */
public interface VitaBackupListener {

    void onStart();

    void onSuccess();

    /**
     * The message says why unpacking failed.
     */
    void onFail(String errorMsg);
}
