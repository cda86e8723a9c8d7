/*
 * Relays app background and foreground transitions to TitanClient.setForeground, keeping Titan's
 * foreground flag in step with the app.
 */
package titan.config;

import app.lifecycle.AppLifecycleAdapter;

public class AppStateListener extends AppLifecycleAdapter{
    @Override
    public void onAppBackground() {
        //在应用处于后台更新titan状态
        TitanClient.setForeground(false);
    }

    @Override
    public void onAppFront() {
        //在应用切换到前台后更新titan状态
        TitanClient.setForeground(true);
    }
}
