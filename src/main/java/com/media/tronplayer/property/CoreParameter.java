package com.media.tronplayer.property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * The player's keyed parameter bag: each setter stores its value under the key and returns this, so
 * calls chain; a getter of a missing key or of another type answers 0, false or null.
 */
public class CoreParameter implements ICoreParameter {
    /**
     * ConcurrentHashMap takes no null keys or values, which is why setObject ignores a null key
     * and removes the key on a null value.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Nullable
    @Override
    public Object getObject(@Nullable String key) {
        return key == null ? null : values.get(key);
    }

    @NonNull
    @Override
    public ICoreParameter setObject(@Nullable String key, @Nullable Object value) {
        if (key != null) {
            // Clearing the key makes later getters answer their type's default.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
        return this;
    }

    @NonNull
    @Override
    public ICoreParameter setInt32(@Nullable String key, int value) {
        // Values keep their boxed type, so an int stored here reads as 0 from getInt64, where only
        // a Long matches.
        return setObject(key, value);
    }

    @NonNull
    @Override
    public ICoreParameter setInt64(@Nullable String key, long value) {
        return setObject(key, value);
    }

    @NonNull
    @Override
    public ICoreParameter setFloat(@Nullable String key, float value) {
        return setObject(key, value);
    }

    @NonNull
    @Override
    public ICoreParameter setString(@Nullable String key, @Nullable String value) {
        return setObject(key, value);
    }

    @NonNull
    @Override
    public ICoreParameter setBoolean(@Nullable String key, boolean value) {
        return setObject(key, value);
    }

    @Override
    public int getInt32(@Nullable String key) {
        Object value = getObject(key);
        // instanceof is false for null, so a missing key also gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Override
    public long getInt64(@Nullable String key) {
        Object value = getObject(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    @Override
    public float getFloat(@Nullable String key) {
        Object value = getObject(key);
        return value instanceof Float ? (Float) value : 0f;
    }

    @Nullable
    @Override
    public String getString(@Nullable String key) {
        Object value = getObject(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public boolean getBoolean(@Nullable String key) {
        Object value = getObject(key);
        // Only a stored Boolean true answers true; a missing key or a string "true" gives false.
        return value instanceof Boolean && (Boolean) value;
    }
}
