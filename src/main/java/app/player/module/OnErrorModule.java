/*
 * Handles error event -99087, whose bundle carries the core code in int_arg1 and the extra in
 * int_arg2, as posted by the data-source and native-message modules. onEvent ignores null bundles
 * and other events and posts dispatchError to the player's thread. dispatchError notifies the
 * network manager of the extra, maps the core code and sends message 2 with extra_code.
 */
package app.player.module;

import android.os.Bundle;

import com.media.tronplayer.net.PlayerNetManager;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import player.event.BundlePool;
import player.event.ErrorCodeMapper;
import app.player.session.PlayerHost;

public class OnErrorModule extends PlayerModule {

    public OnErrorModule(PlayerHost player) {
        super(player);
    }

    @Override
    public void onEvent(int event, Bundle bundle) {
        if (bundle != null) {
            switch (event) {
                case -99087:
                    int coreCode = bundle.getInt("int_arg1");
                    int coreExtra = bundle.getInt("int_arg2");
                    PlayerLogger.w("OnErrorModule", this.tag, "onError what " + coreCode + " extra " + coreExtra);

                    if (getPlayer() == null) {
                        return;
                    }

                    // dispatchError takes the extra first and the code second, so the argument
                    // order here matches its parameters.
                    Runnable errorRunner = () -> {
                        dispatchError(coreExtra, coreCode);
                    };
                    PlayerHost player = getPlayer();
                    if (player != null) {
                        player.post(errorRunner);
                        break;
                    }
            }
        }
    }

    private void dispatchError(int coreExtra, int coreCode) {
        PlayerNetManager.getInstance().handleError(coreExtra);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("extra_code", coreExtra);

        // Only the core code is mapped; the extra travels unmapped in the pooled bundle, and
        // nothing is sent if the player is gone.
        int produceCode = ErrorCodeMapper.mapErrorCode(coreCode);
        PlayerHost player = getPlayer();
        if (player != null) {
            player.sendMessage(2, produceCode, 0, bundle, null);
        }
    }
}
