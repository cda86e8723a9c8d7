/*
 * Calls a listener with its entry's durationHint, read when the task runs rather than when it is
 * posted; adjustAudioFocus posts it when the caller newly becomes top.
 */
package player.audiofocus;

import android.media.AudioManager;

public final class FocusChangeNotifyTask implements Runnable {
  public final AudioManager.OnAudioFocusChangeListener listener;
  public final AudioFocusEntry entry;

  public FocusChangeNotifyTask(AudioManager.OnAudioFocusChangeListener listener, AudioFocusEntry entry) {
    this.listener = listener;
    this.entry = entry;
  }

  @Override
  public void run() {
    listener.onAudioFocusChange(entry.durationHint);
  }
}
