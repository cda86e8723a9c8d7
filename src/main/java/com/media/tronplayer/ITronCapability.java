/*
 * Holds integer capability codes, library flags and string capability keys as interface constants.
 * The codes run from 3001 to 3004, skip 3005, then use 3006.
 */
package com.media.tronplayer;

public interface ITronCapability {
    int HEVC = 3001;
    int RTMP = 3002;
    int MP3 = 3003;
    int SOFT_HEVC = 3004;
    int PCM = 3006;
    interface LibFlag {
        int TRON_AV = 0;
        int TRON_PLAYER = 1;
    }

    interface Capability {
        String SUPPORT_HEVC = "support_hevc";
        String SUPPORT_SOFT_HEVC = "support_soft_hevc";
    }
}
