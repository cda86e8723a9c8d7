package com.valdanor.core.ab.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import exp.listener.AbChangeListener;
import exp.listener.AbTestListener;
import exp.listener.ExpKeyChangeListener;

/**
 * Experiments and flow control: values of keys, and listeners told when they change.
 */
public interface IAbTest {
    /**
     * The default is returned when the key has no gray value.
     */
    boolean getGrayValue(@NonNull String key, boolean def);

    @Nullable
    String getTag(@NonNull String key);

    /**
     * The default is returned when the experiment has no value for the key.
     */
    String getExpValue(String key, String defValue);

    /** The experiment's value, null when the key is unknown. */
    Boolean tryGetAbValue(@NonNull String key, boolean defValue);

    boolean isUpdatedCurrentProcess(int apiLevel);

    /**
     * AbTest.isTrue answers through this, so the default here is also its answer for unknown keys.
     */
    boolean isFlowControl(@NonNull String key, boolean def);

    void addAbChangeListener(@NonNull AbChangeListener listener);

    void removeAbChangeListener(@NonNull AbChangeListener listener);

    /**
     * Each key-listener pair registered here needs the matching unregister call with the same key
     * to be removed.
     */
    void staticRegisterExpKeyChangedListener(@NonNull String key, boolean flag, @NonNull ExpKeyChangeListener listener);

    void staticUnRegisterExpKeyChangeListener(@NonNull String key, @NonNull ExpKeyChangeListener listener);

    void staticRegisterGlobalListener(@NonNull GlobalListener listener);

    void staticUnRegisterGlobalListener(@NonNull GlobalListener listener);

    boolean staticRegisterABChangeListener(@NonNull String key, boolean flag, @NonNull AbTestListener listener);

    boolean staticUnRegisterABChangeListener(@NonNull String key, @NonNull AbTestListener listener);

    String getExpTagByPageSn(String pageSn);

    String getExpTagForTrack(@NonNull Map<String, String> map);
}
