/*
 * Stores a player option in the session's pending list. When a core player already exists, it also
 * applies the option to that player at once.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

public final class AddOptionTask implements Runnable {
        public final PlayerSession session;
        public final PlayerOption option;

        public AddOptionTask(PlayerSession s, PlayerOption o) {
            this.session = s;
            this.option = o;
        }

        @Override
        public void run() {
            // The option is queued before the null check, so it is kept whether or not a player
            // exists yet.
            session.pendingOptions.add(option);
            if (session.tronPlayer != null) {
                session.applyOption(session.tronPlayer, option);
            }
        }
    }
