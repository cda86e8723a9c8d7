package com.dratalix.audio.audioenginesdk.fileplayer;

/**
 * Events of a file player: its first frame played, its end, and an error (a positive status).
 */
public interface IAEAudioFilePlayerEven {
    void onAudioError(int status);

    void onAudioFinished();

    void onAudioStart();
}
