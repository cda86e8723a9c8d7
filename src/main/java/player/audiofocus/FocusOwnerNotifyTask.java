/*
 * Tells the previous owner it lost focus by passing it the negated durationHint of the entry that
 * replaced it; a null listener is skipped.
 */
package player.audiofocus;

public final class FocusOwnerNotifyTask implements Runnable {
  public final AudioFocusEntry owner;
  public final AudioFocusEntry entry;

  public FocusOwnerNotifyTask(AudioFocusEntry owner, AudioFocusEntry entry) {
    this.owner = owner;
    this.entry = entry;
  }

  @Override
  public void run() {
    owner.notifyFocusChange(-entry.durationHint);
  }
}
