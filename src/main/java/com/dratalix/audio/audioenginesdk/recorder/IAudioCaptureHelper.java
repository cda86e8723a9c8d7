package com.dratalix.audio.audioenginesdk.recorder;

/**
 * The capture side of the audio engine: starts and stops the capture thread, mutes it, and
 * switches to generated silence.
 */
public interface IAudioCaptureHelper {
    long getPTSUs();

    void enableMuteAudioMorkCapture(boolean enable);

    void start(AudioConfiguration audioConfiguration, boolean isUseHwAec);

    /**
     * Takes no configuration; the overload above passes one along with the isUseHwAec flag.
     */
    void start();

    void reStartAudio(boolean isUseHwAec);

    boolean hasOpenHwAec();

    void flush();

    void release();

    boolean isMute();

    void setMute(boolean isMute);

    void stop();
}
