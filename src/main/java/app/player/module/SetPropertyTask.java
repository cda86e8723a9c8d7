/*
 * When run, applies one option entry as a property on the session's TronMediaPlayer.
 */
package app.player.module;

import com.media.tronplayer.TronMediaPlayer;

import app.player.session.PlayerHost;
import media.player.option.OptionEntry;

public final class SetPropertyTask implements Runnable {
    public final DefaultModule moduleHost;
    public final OptionEntry property;

    @Override
    public final void run() {
        DefaultModule moduleHost = this.moduleHost;
        OptionEntry property = this.property;
        PlayerHost session = moduleHost.getSession();
        // Each link may be missing: no session, no player, no entry or a null value skips the call
        // without notice.
        if (session != null) {
            TronMediaPlayer player = session.getTronPlayer();
            if (player != null && property != null) {
                Long value = property.value;
                if (value != null) {
                    // The value is unboxed here, which is why it is checked for null first.
                    player.setProperty(property.type, value);
                }
            }
        }
    }

    public SetPropertyTask(DefaultModule moduleHost, OptionEntry property) {
        this.moduleHost = moduleHost;
        this.property = property;
    }
}
