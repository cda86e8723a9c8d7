/*
 * Empty listener added to the listener service by the manager's constructor; it adds no behaviour
 * itself.
 */
package player.preload;

import app.shell.ListenerService;

public class NetworkChangeListener implements ListenerService.ServiceListener {
    public NetworkChangeListener() {
    }
}
