/*
 * Gives up audio focus for the owning module, using its audio manager and focus listener, and logs
 * the result. The owner's focus flag is cleared only when the call succeeds.
 */
package app.player.module;

import app.util.StringHelper;

public final class AbandonFocusTask implements Runnable {
    public final AudioFocusModule owner;

    public AbandonFocusTask(AudioFocusModule owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AudioFocusModule owner = this.owner;
        if (owner.audioManager != null) {
            int result = owner.audioManager.abandonAudioFocus(owner.focusListener);
            StringHelper.logPlayerInfo("abandonAudioFocus()  result: ", result, "AudioManagerModule", owner.tag);
            // 1 is the AudioManager granted result; any other result, or a null audio manager,
            // leaves hasAudioFocus unchanged.
            if (result == 1) {
                owner.hasAudioFocus = false;
            }
        }
    }
}
