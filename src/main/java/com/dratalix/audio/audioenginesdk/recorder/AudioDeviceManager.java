/*
 * Thin wrapper over the system AudioManager, obtained once through SensitiveApi in the
 * constructor, for switching speakerphone routing and reading the current audio mode.
 */
package com.dratalix.audio.audioenginesdk.recorder;

import android.content.Context;
import android.media.AudioManager;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class AudioDeviceManager {
  private static final String TAG = "audio_engine_device_mgr";
  private final AudioManager audioManager;

  public AudioDeviceManager(Context appContext) {
    this.audioManager = (AudioManager) SensitiveApi.getSystemService(appContext, Context.AUDIO_SERVICE);
  }

  public void setSpeakerphoneOn(boolean isSpeaker) {
    audioManager.setSpeakerphoneOn(isSpeaker);
  }

  /**
   * Returns an AudioManager MODE_ constant such as MODE_NORMAL or MODE_IN_COMMUNICATION.
   */
  public int getMode() {
    return audioManager.getMode();
  }

}
