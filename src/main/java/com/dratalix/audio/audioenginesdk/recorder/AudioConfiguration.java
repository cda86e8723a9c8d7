/*
 * Holds an immutable audio stream configuration built through a chained Builder that starts from
 * the DEFAULT_ constants. createDefault returns a Builder result with no setters applied. The
 * private constructor copies each builder value into final fields. The AV-sync flag is the only
 * mutable field: the Builder doesn't set it, it starts false, and it can only be changed
 * afterwards through setUseAVSync.
 */
package com.dratalix.audio.audioenginesdk.recorder;

import android.media.AudioFormat;

import app.util.StringHelper;

/**
 * AudioConfiguration represents an audio stream configuration.
 * <br>
 * Built by {@link Builder}
 */
public final class AudioConfiguration {
  /**
   * Used as the log tag when Builder.setAec logs its argument.
   */
  private static final String TAG = "AudioConfiguration";

  // bitrate
  public final static int DEFAULT_MIN_BPS = 64;
  public final static int DEFAULT_MAX_BPS = 96;

  // frequency
  public final static int DEFAULT_FREQUENCY = 44100;
  /**
   * 16-bit PCM, so each sample takes two bytes per channel.
   */
  public static final int DEFAULT_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
  // Channel count
  public static final int DEFAULT_CHANNEL_COUNT = 1;
  /**
   * Matches DEFAULT_CHANNEL_COUNT of 1; if one default changes, the other should stay consistent
   * with it.
   */
  public static final int DEFAULT_AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
  public static final int DEFAULT_ADTS = 0;
  /**
   * The AAC MIME type used by MediaCodec and MediaFormat.
   */
  public static final String DEFAULT_MIME = "audio/mp4a-latm";
  public static final int DEFAULT_AAC_PROFILE = 2;
  public static final boolean DEFAULT_AEC = false;

  private final int minBps;
  private final int maxBps;
  private final int frequency;

  private final int encoding;

  private final int channelCount;
  private final int adts;
  private final String mime;
  private final int aacProfile;
  private final int audioChannel;
  /**
   * Not final and not set by the constructor, so it starts false on every new instance.
   */
  private boolean mIsUseAVSync;

  /**
   * 创建默认的参数
   *
   * @return AudioConfiguration
   */
  public static AudioConfiguration createDefault() {
    return new Builder().build();
  }


  /**
   * AudioConfig.Builder
   * <br>build a audio config with provided parameters.
   */
  public static class Builder {
    /**
     * Each field starts at its DEFAULT_ value, so a setter that is never called leaves that
     * default in place.
     */
    private int minBps = DEFAULT_MIN_BPS;
    private int maxBps = DEFAULT_MAX_BPS;

    private int frequency = DEFAULT_FREQUENCY;
    private int encoding = DEFAULT_AUDIO_ENCODING;

    private int channelCount = DEFAULT_CHANNEL_COUNT;
    private int adts = DEFAULT_ADTS;
    private String mime = DEFAULT_MIME;
    private int aacProfile = DEFAULT_AAC_PROFILE;
    private int audioChannel = DEFAULT_AUDIO_CHANNEL;

    private boolean aec = DEFAULT_AEC;

    public Builder() {
    }

    /**
     * Setters store their values without validation and return this for chaining.
     */
    public Builder setAacProfile(int aacProfile) {
      this.aacProfile = aacProfile;
      return this;
    }

    public Builder setAdts(int adts) {
      this.adts = adts;
      return this;
    }

    public Builder setAec(boolean aec) {
      StringHelper.logInfoBoolean("setAec aec:", aec, TAG);
      this.aec = aec;
      return this;
    }

    public Builder setAudioChannel(int audioChannel) {
      this.audioChannel = audioChannel;
      return this;
    }

    /**
     * Both bounds are stored as given; nothing checks that minBps is at most maxBps.
     */
    public Builder setBps(int minBps, int maxBps) {
      this.minBps = minBps;
      this.maxBps = maxBps;
      return this;
    }

    public Builder setChannelCount(int channelCount) {
      this.channelCount = channelCount;
      return this;
    }

    /**
     * Stores an AudioFormat encoding constant.
     */
    public Builder setEncoding(int encoding) {
      this.encoding = encoding;
      return this;
    }

    public Builder setFrequency(int frequency) {
      this.frequency = frequency;
      return this;
    }

    public Builder setMime(String mime) {
      this.mime = mime;
      return this;
    }

    /**
     * Each call creates a new instance from the current builder values, so a builder can be reused
     * after build.
     */
    public AudioConfiguration build() {
      return new AudioConfiguration(this);
    }
  }

  public int getAacProfile() {
    return aacProfile;
  }

  public int getAdts() {
    return adts;
  }

  public int getAudioChannel() {
    return audioChannel;
  }

  public int getChannelCount() {
    return channelCount;
  }

  public int getEncoding() {
    return encoding;
  }

  public int getFrequency() {
    return frequency;
  }

  public int getMaxBps() {
    return maxBps;
  }

  public String getMime() {
    return mime;
  }

  public int getMinBps() {
    return minBps;
  }

  public boolean isUseAVSync() {
    return mIsUseAVSync;
  }

  public void setUseAVSync(boolean useAVSync) {
    this.mIsUseAVSync = useAVSync;
  }

  /**
   * The encoding constant is printed under the label encoderBitSize, and the AV-sync flag is left
   * out of the output.
   */
  @Override
  public String toString() {
    return StringHelper.builderFrom("AudioConfiguration, minBps: ")
        .append(minBps)
        .append(", maxBps: ")
        .append(maxBps)
        .append(", frequency: ")
        .append(frequency)
        .append(", encoderBitSize: ")
        .append(encoding)
        .append(", channelCount: ")
        .append(channelCount)
        .append(", adts: ")
        .append(adts)
        .append(", mime: ")
        .append(mime)
        .append(", aacProfile: ")
        .append(aacProfile)
        .append(", audioChannel: ")
        .append(audioChannel)
        .toString();
  }

  /**
   * Copies only builder fields; mIsUseAVSync keeps its false default.
   */
  private AudioConfiguration(Builder builder) {
    this.minBps = builder.minBps;
    this.maxBps = builder.maxBps;

    this.frequency = builder.frequency;
    this.encoding = builder.encoding;

    this.channelCount = builder.channelCount;
    this.adts = builder.adts;
    this.mime = builder.mime;
    this.aacProfile = builder.aacProfile;
    this.audioChannel = builder.audioChannel;
  }

}
