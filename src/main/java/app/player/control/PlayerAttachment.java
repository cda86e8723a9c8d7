/*
 * Built with a player, it makes sure the listener service exists and then removes itself from that
 * service's listeners if the service is available.
 */
package app.player.control;

import androidx.annotation.Nullable;

import app.player.engine.InnerPlayController;
import app.shell.ListenerService;
import app.shell.ListenerShell;

import java.lang.ref.WeakReference;

public class PlayerAttachment implements ListenerService.ServiceListener {

    /**
     * Starts false and is not changed here.
     */
    public boolean pauseInBackground = false;

    public PlayerAttachment(@Nullable InnerPlayController player) {
        hashCode();
        new WeakReference<>(player);
        ListenerShell.getInstance().ensureService();
        ListenerService service = ListenerShell.getInstance().service;
        // The service can still be null after ensureService, so the removal is guarded.
        if (service != null) {
            service.removeListener(this);
        }
    }
}
