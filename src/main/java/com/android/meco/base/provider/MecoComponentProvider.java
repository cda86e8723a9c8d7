/*
 * Source of a Meco component. It hands out a possibly null input and offers a lock, a release that
 * reports uuid and success, a modification time, and deletion by extra data.
 */
package com.android.meco.base.provider;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;

/**
 * ComponentProvider API for Meco
 */
public interface MecoComponentProvider {
    @Nullable
    MecoComponentInput getComponentInput() throws IOException;

    boolean lock();

    void release(@Nullable MecoComponentInput input, @Nullable String uuid, boolean isSuccess);

    long lastModifyTimestamp();

    void deleteVitaComponent(@Nullable Map<String, String> compExtraData);
}
