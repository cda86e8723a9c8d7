/*
 * Runnable that, when run, adds each option from the stored list to the session in list order. The
 * list is raw-typed and each element is cast to PlayerOption, so it must hold only PlayerOption
 * objects.
 */
package app.player.session;

import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class OptionsApplyTask implements Runnable {
    public final PlayerSession session;
    public final List options;

    public OptionsApplyTask(PlayerSession session, List playOptions) {
        this.session = session;
        this.options = playOptions;
    }

    @Override
    public final void run() {
        PlayerSession session = this.session;
        List options = this.options;
        Objects.requireNonNull(session);
        Iterator it = options.iterator();
        while (it.hasNext()) {
            PlayerOption option = (PlayerOption) it.next();
            session.addOption(option);
        }
    }
}
