/*
 * Each time it is notified, copies the current open_del_useless_file boolean from RemoteConfig,
 * defaulting to false, into the PapmUtils config store.
 */
package com.valdanor.pinduoduo.apollo.cost;

import app.obtedor.util.PapmUtils;

import com.valdanor.pinduoduo.remoteconfig.CompleteListener;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

public class UselessFileSwitchListener implements CompleteListener {

    @Override
    public void onComplete() {
        boolean open = RemoteConfig.getInstance().getBoolean("open_del_useless_file", false);
        PapmUtils.getConfigInstance().putBoolean("open_del_useless_file", open);
    }
}
