package com.media.tronplayer;

import android.media.MediaCodecInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.util.Locale;

/**
 * A decoder the device offers for a mime type, ranked for the player: vendor (hardware) decoders
 * rank 800, the platform's software decoders 200, so that only hardware reaches the 600 the player
 * accepts. Secure-only decoders are not candidates.
 */
public class TronMediaCodecInfo {
    private static final String TAG = "TronMediaCodecInfo";
    public static final int RANK_HARDWARE = 800;
    public static final int RANK_SOFTWARE = 200;

    public MediaCodecInfo mCodecInfo;
    public int mRank;

    @Nullable
    public static TronMediaCodecInfo setupCandidate(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null) {
            return null;
        }
        String name = codecInfo.getName();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Locale.US keeps the lower-casing independent of the device locale, so the prefix checks
        // below match the same way everywhere.
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".secure")) {
            return null;
        }
        TronMediaCodecInfo candidate = new TronMediaCodecInfo();
        candidate.mCodecInfo = codecInfo;
        // Names with no omx. or c2. prefix also count as software. For example "omx.xyz.avc" ranks
        // 800, while "c2.android.avc.decoder" and "abc.avc" rank 200.
        boolean software = lower.startsWith("omx.google.") || lower.startsWith("c2.android.")
                || !(lower.startsWith("omx.") || lower.startsWith("c2."));
        candidate.mRank = software ? RANK_SOFTWARE : RANK_HARDWARE;
        return candidate;
    }

    /**
     * Logs the profile and level pairs the decoder supports for the mime type.
     */
    public void dumpProfileLevels(String mimeType) {
        try {
            MediaCodecInfo.CodecCapabilities caps = mCodecInfo.getCapabilitiesForType(mimeType);
            StringBuilder levels = new StringBuilder();
            if (caps != null && caps.profileLevels != null) {
                for (MediaCodecInfo.CodecProfileLevel profileLevel : caps.profileLevels) {
                    levels.append(profileLevel.profile).append('/').append(profileLevel.level).append(' ');
                }
            }
            Logger.i(TAG, mCodecInfo.getName() + " " + mimeType + " profile/level: " + levels);
        } catch (Throwable e) {
            Logger.i(TAG, "profile levels of " + mCodecInfo.getName() + " unknown: " + e.getMessage());
        }
    }
}
