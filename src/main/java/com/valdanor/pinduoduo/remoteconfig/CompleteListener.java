/*
 * Single no-argument callback, passed to RemoteConfig.addExpKeyListener.
 */
package com.valdanor.pinduoduo.remoteconfig;

public interface CompleteListener {
    void onComplete();
}
