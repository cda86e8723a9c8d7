/*
 * Read access to named media format values as strings or integers, with the key names used to look
 * them up.
 */
package com.media.tronplayer.misc;

import androidx.annotation.Nullable;

public interface IMediaFormat {
    @Nullable
    public String getString(@Nullable String name);

    public int getInteger(@Nullable String name);

    /**
     * These fields have no final modifier but are still constants, because interface fields are
     * implicitly static and final.
     */
    public static String KEY_MIME = "mime";
    public static String KEY_WIDTH = "width";
    public static String KEY_HEIGHT = "height";
    public static String KEY_AUDIO_CHANNEL = "audio_channel";

    public static final String KEY_INT_CHANNELS = "channels";
    public static final String KEY_INT_SAMPLE_RATE = "sample_rate";
    public static final String KEY_INT_SAMPLE_FORMAT = "sample_format";
}
