/*
 * Captures microphone PCM through an Android AudioRecord that startCapture creates, or restarts if
 * one is already usable. read delegates to the record, stopCapture stops it but keeps it for a
 * later restart, and release frees it. All four methods synchronize on the instance, so a blocking
 * read delays start, stop and release.
 */
package com.dratalix.audio.audioenginesdk.recorder;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.valdanor.core.log.Logger;

import app.util.StringHelper;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class SystemAudioCapture extends AudioCapture {
  private final String TAG = "audio_engine_sysCap";
  /**
   * Tried in this order until one produces an initialised, recording AudioRecord.
   */
  private final int[] AUDIO_SOURCES = new int[] {
      MediaRecorder.AudioSource.MIC,
      MediaRecorder.AudioSource.DEFAULT,
      MediaRecorder.AudioSource.CAMCORDER,
      MediaRecorder.AudioSource.VOICE_COMMUNICATION,
      MediaRecorder.AudioSource.VOICE_RECOGNITION
  };

  private AudioRecord audioRecord = null;

  private int sampleRate;
  private int channels;
  private int audioChannel;

  /**
   * When true, every creation attempt uses VOICE_COMMUNICATION.
   */
  private boolean communication;

  public SystemAudioCapture(AudioCaptureConfig config) {
    this.sampleRate = config.getSampleRate();
    this.channels = config.getChannels();
    this.audioChannel = config.getAudioChannel();
    this.communication = config.communication();
    Logger.i(TAG, StringHelper.builderFrom("sr:").append(sampleRate)
        .append(", channels:").append(channels)
        .append(",audioChannel:")
        .append(audioChannel)
        .append(",com:")
        .append(communication).toString());
  }

  @Override
  public CaptureMode getCaptureMode() {
    return CaptureMode.SYSTEM_AUDIO_CAPTURE;
  }

  @Override
  synchronized public int read(@NonNull byte[] audioBuffer, int offsetInBytes, int sizeInBytes) {
    if (audioRecord != null) {
      return audioRecord.read(audioBuffer, offsetInBytes, sizeInBytes);
    }
    // Returns 0 when no record exists.
    return 0;
  }

  @Override
  synchronized public void release() {
    if (audioRecord != null) {
      Logger.i(TAG, "release start");
      SensitiveApi.release(audioRecord);
      Logger.i(TAG, "release finish");
      // Clearing the reference makes the next startCapture build a new record.
      audioRecord = null;
    }
  }

  public static final int FRAMES_PER_BUFFER = 25;
  public static final int SAMPLES_PER_FRAME = 1024;

  @RequiresPermission(Manifest.permission.RECORD_AUDIO)
  @Override
  synchronized public boolean startCapture() {
    // A usable existing record is restarted; true is returned even if restarting throws, since the
    // record is kept.
    if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
      try {
        SensitiveApi.startRecording(audioRecord);
      } catch (IllegalStateException e) {
        Logger.e(TAG, "Audio record restart error: " + e.getMessage());
      }
      return true;
    } else {
      int min_buffer_size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT);
      Logger.i(TAG, "init audioRecord min_buffer_size:" + min_buffer_size);

      // 1024 * 25 = 25600 bytes. If the minimum is larger, for example 30000, the size becomes (29
      // + 1) * 1024 * 2 = 61440.
      int buffer_size = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
      if (buffer_size < min_buffer_size) {
        buffer_size = ((min_buffer_size / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
      }

      for (int source : AUDIO_SOURCES) {
        try {
          if (this.communication) {
            // Replaces the loop source, so with communication set, all five attempts use the same
            // source.
            source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
          }
          Logger.i(TAG, "init audioRecord source:%d samplerate:%d buffer_size:%d",
              source, sampleRate, buffer_size);

          audioRecord = new AudioRecord(source,
              sampleRate, audioChannel,
              AudioFormat.ENCODING_PCM_16BIT, buffer_size);
          // A constructed record can still be uninitialised, so its state is checked before
          // starting.
          if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.e(TAG, "audio recorder error:" + audioRecord.getState());
            audioRecord = null;
          }

          if (audioRecord != null) {
            SensitiveApi.startRecording(audioRecord);
          }
        } catch (final Exception e) {
          Logger.e(TAG, "Audio record start error: " + e.getMessage());
          if (audioRecord != null) {
            // Frees the failed record before the next source is tried.
            SensitiveApi.release(audioRecord);
          }
          audioRecord = null;
        }

        // Stops at the first source that recorded successfully.
        if (audioRecord != null) {
          break;
        }
      }
    }
    Logger.e(TAG, "startCapture " + (audioRecord != null));
    return audioRecord != null;
  }

  @Override
  synchronized public void stopCapture() {
    // Only stops recording; the record is kept so startCapture can restart it.
    if (audioRecord != null) {
      Logger.i(TAG, "stopCapture start");
      try {
        // stopping goes through the guard; a blocked call is reported with its stack trace
        if (SensitiveApi.recordStopGuard.isAllowed()) {
          audioRecord.stop();
        } else {
          SensitiveApi.logStackTrace(Log.getStackTraceString(new Throwable()));
        }
      } catch (IllegalStateException e) {
        Logger.e(TAG, "Audio record stop error: " + e.getMessage());
      }
      Logger.i(TAG, "stopCapture finish");
    }
  }
}
