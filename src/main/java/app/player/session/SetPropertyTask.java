/*
 * Applies one option entry to the core player as a property keyed by its type. It skips the entry
 * when the player, the entry or its value is null.
 */
package app.player.session;

import media.player.option.OptionEntry;

public final class SetPropertyTask implements Runnable {
        public final PlayerSession session;
        public final OptionEntry entry;

        public SetPropertyTask(PlayerSession s, OptionEntry e) {
            this.session = s;
            this.entry = e;
        }

        @Override
        public void run() {
            if (session.tronPlayer != null && entry != null && entry.value != null) {
                session.tronPlayer.setProperty(entry.type, entry.value);
            }
        }
    }
