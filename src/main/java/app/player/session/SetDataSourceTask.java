/*
 * Converts the data source into a core data source and hands it to the core player, then starts
 * codec pre-creation for the same source.
 */
package app.player.session;

import com.media.tronplayer.source.CoreDataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

public final class SetDataSourceTask implements Runnable {
        public final PlayerSession session;
        public final DataSource dataSource;

        public SetDataSourceTask(PlayerSession s, DataSource ds) {
            this.session = s;
            this.dataSource = ds;
        }

        @Override
        public void run() {
            // A null source returns at once, with no event dispatched.
            if (dataSource == null) return;
            try {
                CoreDataSource coreDataSource = session.preCreateCodecChecker.convert(dataSource);
                // If conversion yields null or no player exists, neither the source nor codec
                // pre-creation is applied, and no error is raised.
                if (session.tronPlayer != null && coreDataSource != null) {
                    session.tronPlayer.setDatasource(coreDataSource);
                    session.preCreateCodec(dataSource);
                }
            } catch (Exception e) {
                PlayerLogger.e("PlayerSession", session.sessionTag, e.getMessage());
                session.dispatchInternalEvent(0, 0);
            }
        }
    }
