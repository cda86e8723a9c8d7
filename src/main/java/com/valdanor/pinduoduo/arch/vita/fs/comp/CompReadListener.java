package com.valdanor.pinduoduo.arch.vita.fs.comp;

import androidx.annotation.NonNull;

/**
 * Steps of reading a component.
 */
public interface CompReadListener {

    void onReadBegin(@NonNull String compId);

    /**
     * lockReadCost is the time spent taking the read lock.
     */
    void onReadLocalCompExist(@NonNull String compId, @NonNull String compVersion, boolean doExtractBackup,
                              long lockReadCost);

    void onReadValidatePass(@NonNull String compId, @NonNull ReadableVitaComp comp);

    void onReadValidateFail(@NonNull String compId, @NonNull ReadableVitaComp comp);

    /**
     * Called when the component's read is released.
     */
    void onReadRelease(@NonNull String compId, @NonNull ReadableVitaComp comp);
}
