/*
 * Orders focus entries in ascending rank, so after Collections.sort the last element holds focus.
 * The keys apply in turn: a live host beats a collected one, then a playing host beats a
 * non-playing one, then lowestOwner false beats true, then the higher priority wins, then the
 * later timeMillis; equal on every key gives 0.
 */
package player.audiofocus;

import app.player.session.PlayerHost;

import java.util.Comparator;

public class AudioFocusEntryComparator implements Comparator {
  public AudioFocusEntryComparator(AudioFocusManager manager) {}

  @Override
  public int compare(Object o1, Object o2) {
    AudioFocusEntry e1 = (AudioFocusEntry) o1;
    AudioFocusEntry e2 = (AudioFocusEntry) o2;
    PlayerHost p1 = e1.playerRef != null ? e1.playerRef.get() : null;
    PlayerHost p2 = e2.playerRef != null ? e2.playerRef.get() : null;
    if (p1 == null || p2 == null) {
      if (p2 == null) {
        if (p1 == null) {
          return 0;
        }
        return 1;
      }
    } else {
      boolean l1 = p1.isPlaying();
      boolean l2 = p2.isPlaying();
      if (l1 != l2) {
        if (l1) {
          return 1;
        }
      } else if (e1.lowestOwner != e2.lowestOwner) {
        if (!e1.lowestOwner) {
          return 1;
        }
      } else if (e1.priority != e2.priority) {
        // Example: priorities 5 and 2 return 1 here, so the priority-5 entry sorts last and is on
        // top.
        if (e1.priority >= e2.priority) {
          return 1;
        }
      } else if (e1.timeMillis != e2.timeMillis) {
        if (e1.timeMillis >= e2.timeMillis) {
          return 1;
        }
      } else {
        return 0;
      }
    }
    return -1;
  }
}
