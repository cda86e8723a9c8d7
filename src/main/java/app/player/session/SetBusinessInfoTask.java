/*
 * Sets the session's business and sub-business ids as player-category options. It then passes this
 * task's own two strings to the core player's setBusinessInfo.
 */
package app.player.session;

import com.media.tronplayer.TronMediaPlayer;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

public final class SetBusinessInfoTask implements Runnable {
        public final PlayerSession session;
        public final String bizInfo;
        public final String subBizInfo;

        public SetBusinessInfoTask(PlayerSession s, String b, String sb) {
            this.session = s;
            this.bizInfo = b;
            this.subBizInfo = sb;
        }

        @Override
        public void run() {
            // Any Exception is swallowed, so a failure in either setOption call skips
            // setBusinessInfo without notice.
            try {
                // These options read session.businessId and session.subBusinessId, not the bizInfo
                // and subBizInfo held by this task.
                session.setOption(new PlayerOption("biz_id", TronMediaPlayer.OPT_CATEGORY_PLAYER, session.businessId));
                session.setOption(new PlayerOption("sub_biz_id", TronMediaPlayer.OPT_CATEGORY_PLAYER, session.subBusinessId));
                if (session.tronPlayer != null) {
                    session.tronPlayer.setBusinessInfo(bizInfo, subBizInfo);
                }
            } catch (Exception ignored) { }
        }
    }
