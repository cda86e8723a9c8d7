package com.dratalix.audio.audioenginesdk.codec;

/**
 * What the encoder encodes: rate, channel count, channel mask (AudioFormat) and bit rate.
 */
public class AudioEncodeConfig {
    private final int audioSampleRate;
    private final int channelCount;
    private final int audioChannel;
    private final int audioBitRate;

    /**
     * Values are stored as given; nothing checks that the channel mask matches channelCount.
     */
    public AudioEncodeConfig(int audioSampleRate, int channelCount, int audioChannel, int audioBitRate) {
        this.audioSampleRate = audioSampleRate;
        this.channelCount = channelCount;
        this.audioChannel = audioChannel;
        this.audioBitRate = audioBitRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }
}
