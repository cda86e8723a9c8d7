/*
 * Sends a listener the negation of another entry's durationHint, read at run time;
 * adjustAudioFocus posts it to an outranked caller, using the hint of the top entry.
 */
package player.audiofocus;

import android.media.AudioManager;

public final class FocusLossNotifyTask implements Runnable {
  public final AudioManager.OnAudioFocusChangeListener listener;
  public final AudioFocusEntry entry;

  public FocusLossNotifyTask(AudioManager.OnAudioFocusChangeListener listener, AudioFocusEntry entry) {
    this.listener = listener;
    this.entry = entry;
  }

  @Override
  public void run() {
    // 假设当前的listener并非是栈顶，则直接进入StateLoss状态
    listener.onAudioFocusChange(-entry.durationHint);
  }
}
