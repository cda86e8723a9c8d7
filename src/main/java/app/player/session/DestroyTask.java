/*
 * Logs the session's destruction and releases its player thread, if one is set. A missing thread
 * leaves only the log entry.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import player.thread.PlayerThread;
import player.thread.PlayerThreadImpl;

public final class DestroyTask implements Runnable {
        public final PlayerSession session;

        public DestroyTask(PlayerSession s) {
            this.session = s;
        }

        @Override
        public void run() {
            PlayerLogger.i("PlayerSession", session.sessionTag, "destroy");
            PlayerThread playerThread = session.playerThread;
            if (playerThread != null) {
                // The cast expects the field to hold a PlayerThreadImpl; any other PlayerThread
                // implementation throws ClassCastException here.
                PlayerThreadImpl threadImpl = (PlayerThreadImpl) playerThread;
                PlayerLogger.i("PlayerThreadImpl", threadImpl.tag, "release");
                threadImpl.release();
            }
        }
    }
