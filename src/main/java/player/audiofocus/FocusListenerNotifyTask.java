/*
 * Delivers a hint fixed at construction to the entry's current listener, skipping null;
 * abandonAudioFocus uses it to pass the removed owner's hint to the new top.
 */
package player.audiofocus;

import android.media.AudioManager;

public final class FocusListenerNotifyTask implements Runnable {
  public final AudioFocusEntry entry;
  public final int hint;

  public FocusListenerNotifyTask(AudioFocusEntry entry, int hint) {
    this.entry = entry;
    this.hint = hint;
  }

  @Override
  public void run() {
    AudioManager.OnAudioFocusChangeListener listener = entry.listener;
    if (listener != null) {
      listener.onAudioFocusChange(hint);
    }
  }
}
