package com.android.meco.base.provider;

/**
 * ComponentInput API for Meco
 */
public interface MecoComponentInput {
    /**
     * Frees whatever the input holds once the caller is done with it.
     */
    void release();
}
