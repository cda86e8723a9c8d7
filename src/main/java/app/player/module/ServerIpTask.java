/*
 * When run, copies the server address from the bundle's ip key into the reporter as server_ip.
 */
package app.player.module;

import android.os.Bundle;
import android.text.TextUtils;

import player.report.PlayerReporter;

public final class ServerIpTask
        implements Runnable {
    public final Bundle extras;
    public final PlayerReporter reporter;

    @Override
    public final void run() {
        Bundle extras = this.extras;
        PlayerReporter reporter = this.reporter;
        String serverIp = extras.getString("ip");
        if (!TextUtils.isEmpty(serverIp) && !TextUtils.equals(serverIp, "127.0.0.1")) {
            reporter.putString("server_ip", serverIp);
        }
    }

    public ServerIpTask(Bundle extras, PlayerReporter reporter) {
        this.extras = extras;
        this.reporter = reporter;
    }
}
