package com.dratalix.audio.audioenginesdk.fileplayer;

/**
 * Events of the multi-file mixer: the mix started, every file finished, or the mix failed.
 */
public interface IAudioMixEvent {
    void onAudioMixError();

    void onAudioMixFinished();

    void onAudioMixStart();
}
