package com.dratalix.audio.audioenginesdk;

/**
 * Stand-in for the player library's native audio file mixer (its library can't be had here): it
 * has no software decoder, so it is never ready.
 */
public class AudioFileMixer {
    public static boolean isSoftDecoderReady() {
        return false;
    }
}
