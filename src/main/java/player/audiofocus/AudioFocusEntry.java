/*
 * Holds one registrant's audio focus request: the listener to notify, a weak link to its player
 * host, the requested duration hint, and the lowestOwner, priority and timeMillis fields that the
 * comparator ranks on. The manager creates entries and changes the ranking fields in place, and
 * the notify tasks read durationHint and call notifyFocusChange.
 */
package player.audiofocus;

import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.session.PlayerHost;

import java.lang.ref.WeakReference;

public class AudioFocusEntry {
  @Nullable
  public AudioManager.OnAudioFocusChangeListener listener;
  @Nullable
  public WeakReference<PlayerHost> playerRef;
  public int durationHint;
  public boolean lowestOwner;
  public int priority;
  public long timeMillis;

  public AudioFocusEntry(AudioManager.OnAudioFocusChangeListener listener,
                         @NonNull PlayerHost host,
                         int durationHint,
                         boolean lowestOwner,
                         int priority,
                         long timeMillis) {
    InnerPlayerGreyUtil.isABWithMemCache("ab_audio_focus_level_6610", false);
    this.listener = listener;
    this.durationHint = durationHint;
    this.lowestOwner = lowestOwner;
    this.priority = priority;
    this.timeMillis = timeMillis;
    // The host is held weakly so a registered entry does not keep it alive; once it is collected,
    // get() returns null and the comparator ranks the entry below entries whose host is live.
    this.playerRef = new WeakReference<>(host);
  }

  public void notifyFocusChange(int focusChange) {
    AudioManager.OnAudioFocusChangeListener listener = this.listener;
    if (listener != null) {
      listener.onAudioFocusChange(focusChange);
    }
  }
}
