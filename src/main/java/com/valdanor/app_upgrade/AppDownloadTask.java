/*
 * Runnable that hands one upgrade info to AppUpgradeImpl.downloadApp on whatever executor runs it,
 * always passing true as the toast flag.
 */
package com.valdanor.app_upgrade;

import com.valdanor.app_upgrade.bean.AppUpgradeInfo;

public class AppDownloadTask implements Runnable {
    public final AppUpgradeImpl impl;
    public final AppUpgradeInfo info;

    public AppDownloadTask(AppUpgradeImpl impl, AppUpgradeInfo info) {
        this.impl = impl;
        this.info = info;
    }

    @Override
    public void run() {
        impl.downloadApp(info, true);
    }
}
