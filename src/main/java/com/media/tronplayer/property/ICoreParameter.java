/*
 * Declares a key-value parameter store with typed setters and getters for 32- and 64-bit integers,
 * floats, strings, booleans and arbitrary objects. Every setter returns an ICoreParameter, so
 * calls can be chained.
 */
package com.media.tronplayer.property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ICoreParameter {

    @Nullable
    public Object                getObject(@Nullable String key);

    @NonNull
    public ICoreParameter        setObject(@Nullable String key, @Nullable Object value);


    @NonNull
    public ICoreParameter        setInt32(@Nullable String key, int value);
    @NonNull
    public ICoreParameter        setInt64(@Nullable String key, long value);
    @NonNull
    public ICoreParameter        setFloat(@Nullable String key, float value);
    @NonNull
    public ICoreParameter        setString(@Nullable String key, @Nullable String value);
    @NonNull
    public ICoreParameter        setBoolean(@Nullable String key, boolean value);

    /**
     * The numeric and boolean getters return primitives, so unlike getObject and getString, which
     * may return null, they cannot report a missing key with null.
     */
    public int                   getInt32(@Nullable String key);
    public long                  getInt64(@Nullable String key);
    public float                 getFloat(@Nullable String key);

    @Nullable
    public String                getString(@Nullable String key);
    public boolean               getBoolean(@Nullable String key);

}
