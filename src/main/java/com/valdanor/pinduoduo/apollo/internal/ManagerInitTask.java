/*
 * Runnable that forces creation of the ConfigManager singleton, so the constructor's
 * initialization runs on whichever thread executes it.
 */
package com.valdanor.pinduoduo.apollo.internal;

public class ManagerInitTask implements Runnable {
    @Override
    public void run() {
        ConfigManager.getInstance();
    }
}
