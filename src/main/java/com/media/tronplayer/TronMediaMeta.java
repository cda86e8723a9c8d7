package com.media.tronplayer;

import com.valdanor.basiccomponent.titan.util.NumberUtil;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * The metadata bundle the core reports for the opened media: its values are strings, and its
 * streams are bundles listed under "streams", each with its "type" (video, audio, timedtext).
 */
public class TronMediaMeta {
    public Bundle mMediaMeta;
    public final ArrayList<TronStreamMeta> mStreams = new ArrayList<>();

    /**
     * Returns null for a null bundle; a bundle without streams gives an empty stream list.
     */
    @Nullable
    public static TronMediaMeta parse(@Nullable Bundle mediaMeta) {
        if (mediaMeta == null) {
            return null;
        }
        TronMediaMeta meta = new TronMediaMeta();
        meta.mMediaMeta = mediaMeta;
        // Streams come as a parcelable list of bundles; a missing key gives null and so an empty
        // stream list.
        ArrayList<Bundle> streams = mediaMeta.getParcelableArrayList("streams");
        if (streams != null) {
            for (Bundle stream : streams) {
                // Null entries are dropped, so an index into mStreams can differ from the index in
                // the core's list.
                if (stream != null) {
                    TronStreamMeta streamMeta = new TronStreamMeta();
                    streamMeta.mMeta = stream;
                    // A stream without "type" leaves mType null.
                    streamMeta.mType = stream.getString("type");
                    meta.mStreams.add(streamMeta);
                }
            }
        }
        return meta;
    }

    /**
     * The value under the key read as an int; a missing or unparsable value gives the default.
     */
    public static int getIntFromStringVal(@Nullable Bundle bundle, String key, int defaultValue) {
        // The bundle holds its values as strings, so ints go through parsing; a null bundle reads
        // as a missing value.
        return NumberUtil.parseInt(bundle == null ? null : bundle.getString(key), defaultValue);
    }

    public static class TronStreamMeta {
        public Bundle mMeta;
        @Nullable
        public String mType;
    }
}
