/*
 * Describes a PCM format as channel layout, sample format and sample rate, and gives static
 * helpers that convert between byte counts and per-channel sample counts. The constructor maps a
 * channel count and a sample size of 1, 2 or 4 bytes to enum values, leaving null for other
 * inputs. isResampleSupport reports whether both mappings worked, and equals compares all three
 * fields.
 */
package com.dratalix.audio.audioenginesdk.codec;

import androidx.annotation.Nullable;

public class TronAudioCodec {
    private ChannelLayout channelLayout;
    private SampleFormat sampleFormat;
    private int sampleRate;

    public TronAudioCodec(int channelNums, int samplebits, int sampleRate) {
        this.channelLayout = getChannelLayout(channelNums);
        this.sampleFormat = getSampleFormat(samplebits);
        this.sampleRate = sampleRate;
    }

    /**
     * Bytes needed for numClipSample samples per channel, computed as samples × channels × bytes
     * per sample; 1024 stereo S16 samples give 1024 × 2 × 2 = 4096. Planar and 64-bit formats hit
     * the default and return 0, and a null layout throws NullPointerException.
     */
    public static int getBufferSize(SampleFormat sampleFormat, ChannelLayout channelLayout, int numClipSample) {
        int channels = channelLayout.getChannels();
        switch (sampleFormat) {
            case AV_SAMPLE_FMT_U8:
                return numClipSample * channels ;
            case AV_SAMPLE_FMT_S16:
                return numClipSample * channels * 2;
            case AV_SAMPLE_FMT_FLT:
            case AV_SAMPLE_FMT_S32:
                return numClipSample * channels * 4;
            case AV_SAMPLE_FMT_DBL:
                return numClipSample * channels * 8;
            default:
                return 0;
        }
    }

    /**
     * Only 1 and 2 map to a layout; any other count returns null, which makes isResampleSupport
     * false.
     */
    public static ChannelLayout getChannelLayout(int audioChannel) {
        switch (audioChannel) {
            case 1:
                return ChannelLayout.MONO;
            case 2:
                return ChannelLayout.STEREO;
            default:
                return null;
        }
    }

    /**
     * The argument is read as bytes per sample: 4 maps to S32, never to FLT, and 3 or 8 return
     * null.
     */
    public static SampleFormat getSampleFormat(int audioBitsPerSample) {
        switch (audioBitsPerSample) {
            case 1:
                return SampleFormat.AV_SAMPLE_FMT_U8;
            case 2:
                return SampleFormat.AV_SAMPLE_FMT_S16;
            case 4:
                return SampleFormat.AV_SAMPLE_FMT_S32;
            default:
                return null;
        }
    }

    /**
     * Inverse of getBufferSize using integer division, so a trailing partial sample is dropped:
     * 4097 bytes of stereo S16 give 4097 / 2 / 2 = 1024.
     */
    public static int getFrameSamples(int bufferSize, SampleFormat sampleFormat, ChannelLayout channelLayout) {
        int channels = channelLayout.getChannels();
        switch (sampleFormat) {
            case AV_SAMPLE_FMT_U8:
                return bufferSize / channels ;
            case AV_SAMPLE_FMT_S16:
                return bufferSize / channels  / 2;
            case AV_SAMPLE_FMT_FLT:
            case AV_SAMPLE_FMT_S32:
                return bufferSize / channels / 4;
            case AV_SAMPLE_FMT_DBL:
                return bufferSize / channels / 8;
            default:
                return 0;
        }
    }

    /**
     * When the layouts match and this object's sampleFormat is null, the equals call on it throws
     * NullPointerException.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof TronAudioCodec)) {
            return false;
        }
        TronAudioCodec tronAudioInfo = (TronAudioCodec) obj;
        return ChannelLayout.isChannelSame(this.channelLayout, tronAudioInfo.channelLayout)
                && this.sampleFormat.equals(tronAudioInfo.sampleFormat)
                && this.sampleRate == tronAudioInfo.sampleRate;
    }

    public ChannelLayout getChannelLayout() {
        return channelLayout;
    }

    public SampleFormat getSampleFormat() {
        return sampleFormat;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * True only when both layout and format are non-null after construction or the setters.
     */
    public boolean isResampleSupport() {
        return (this.channelLayout != null) && (this.sampleFormat != null);
    }

    public void setChannelLayout(ChannelLayout channelLayout) {
        this.channelLayout = channelLayout;
    }

    public void setSampleFormat(SampleFormat sampleFormat) {
        this.sampleFormat = sampleFormat;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public interface CodecID {
        int AV_CODEC_ID_AAC = 0;
    }

    public enum AudioCodecType {
        G722,
        OPUS,
        AAC,
        MEDIA_CODEC_AAC;

        AudioCodecType() {
        }
    }

    public enum SampleFormat {
        AV_SAMPLE_FMT_U8,
        AV_SAMPLE_FMT_S16,
        AV_SAMPLE_FMT_S32,
        AV_SAMPLE_FMT_FLT,
        AV_SAMPLE_FMT_DBL,
        AV_SAMPLE_FMT_U8P,
        AV_SAMPLE_FMT_S16P,
        AV_SAMPLE_FMT_S32P,
        AV_SAMPLE_FMT_FLTP,
        AV_SAMPLE_FMT_DBLP,
        AV_SAMPLE_FMT_S64,
        AV_SAMPLE_FMT_S64P;

        SampleFormat() {
        }
    }

    public enum ChannelLayout {
        MONO(1), STEREO(2);
        private final int channels;

        private ChannelLayout(int channels) {
            this.channels = channels;
        }

        /**
         * A null layout maps to -1 on the left and -2 on the right, so two nulls compare unequal
         * and a null never matches MONO or STEREO.
         */
        public static boolean isChannelSame(ChannelLayout channelLayout1, ChannelLayout channelLayout2) {
            int channel1 = channelLayout1 == null ? -1 : channelLayout1.channels;
            int channel2 = channelLayout2 == null ? -2 : channelLayout2.channels;
            return channel1 == channel2;
        }

        public int getChannels() {
            return this.channels;
        }
    }
}
