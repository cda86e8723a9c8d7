package com.dratalix.audio.audioenginesdk.recorder;

import androidx.annotation.NonNull;

/**
 * A source of captured PCM: the microphone (SystemAudioCapture) or generated silence while the
 * microphone is not to be used (MuteAudioMorkCapture).
 */
public abstract class AudioCapture {

    /**
     * Selects the implementation in createAudioCapture; every mode but MUTE_AUDIO_MORK_CAPTURE
     * gets the microphone.
     */
    public enum CaptureMode {
        SYSTEM_AUDIO_CAPTURE,
        MUTE_AUDIO_MORK_CAPTURE
    }

    public static class AudioCaptureConfig {
        private final int sampleRate;
        private final int channels;
        private final int audioChannel;
        /**
         * Stored as given; nothing checks the channel mask against channels.
         */
        private final boolean communication;

        /**
         * audioChannel is the AudioFormat channel mask; communication asks for the voice
         * communication set-up (echo cancelled by the device).
         */
        public AudioCaptureConfig(int sampleRate, int channels, int audioChannel, boolean communication) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.audioChannel = audioChannel;
            this.communication = communication;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        public int getAudioChannel() {
            return audioChannel;
        }

        public boolean communication() {
            return communication;
        }
    }

    public static AudioCapture createAudioCapture(CaptureMode mode, AudioCaptureConfig config) {
        // A null mode also gets SystemAudioCapture.
        return mode == CaptureMode.MUTE_AUDIO_MORK_CAPTURE ? new MuteAudioMorkCapture(config) : new SystemAudioCapture(config);
    }

    public abstract CaptureMode getCaptureMode();

    /**
     * Reads up to sizeInBytes into audioBuffer; returns the count read.
     */
    public abstract int read(@NonNull byte[] audioBuffer, int offsetInBytes, int sizeInBytes);

    public abstract boolean startCapture();

    public abstract void stopCapture();

    public abstract void release();
}
