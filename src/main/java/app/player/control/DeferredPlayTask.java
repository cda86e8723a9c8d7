/*
 * Pairs a player session with a runnable to run later, and acts as a result payload for JSON
 * result callbacks.
 */
package app.player.control;

import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;

import app.player.engine.callback.JsonResultCallback;
import app.player.session.PlayerSession;

public class DeferredPlayTask implements JsonResultCallback.ResultPayload {
    public final PlayerSession controller;
    public final Runnable task;

    /**
     * Only the session and the task are kept from the constructor arguments.
     */
    public DeferredPlayTask(RefreshOn403Stopwatch refreshOn403Stopwatch, PlayerSession controller, BitStream bitStream, DataSource dataSource, Runnable task) {
        this.controller = controller;
        this.task = task;
    }

}
