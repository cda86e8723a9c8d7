/*
 * Passes a host name and an IP address to the network manager's updateHost; it makes no preloader
 * call.
 */
package player.preload;

import com.media.tronplayer.net.PlayerNetManager;

public final class UpdateHostTask implements Runnable {
    public final String host;
    public final String ip;

    @Override
    public final void run() {
        PlayerNetManager.getInstance().updateHost(host, ip);
    }

    public UpdateHostTask(String host, String ip) {
        this.host = host;
        this.ip = ip;
    }
}
