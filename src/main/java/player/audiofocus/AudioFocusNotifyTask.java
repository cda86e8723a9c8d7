/*
 * Posted by adjustAudioFocus when an outranked caller call moves the top to a different entry. It
 * hands the new owner the durationHint of the previous owner and sends the previous owner a loss.
 */
package player.audiofocus;

import android.media.AudioManager;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class AudioFocusNotifyTask implements Runnable {
  public final AudioFocusEntry newOwner;
  public final AudioFocusEntry oldOwner;
  public final AudioManager.OnAudioFocusChangeListener listener;

  public AudioFocusNotifyTask(AudioFocusEntry newOwner, AudioFocusEntry oldOwner, AudioManager.OnAudioFocusChangeListener listener) {
    this.newOwner = newOwner;
    this.oldOwner = oldOwner;
    this.listener = listener;
  }

  @Override
  public void run() {
    // 新的栈顶获得之前栈顶的焦点类型，之前的栈顶listener（若不是发起者）进入StateLoss状态
    newOwner.notifyFocusChange(oldOwner.durationHint);
    // The previous owner is skipped when it is the caller, because adjustAudioFocus has already
    // posted a FocusLossNotifyTask for the caller.
    if (oldOwner.listener != listener) {
      PlayerLogger.i("AudioManagerShell", "", "ajustAudioFocus dispatch onAudioFocusChange "
        + oldOwner.listener + " " + (-newOwner.durationHint));
      oldOwner.notifyFocusChange(-newOwner.durationHint);
    }
  }
}
