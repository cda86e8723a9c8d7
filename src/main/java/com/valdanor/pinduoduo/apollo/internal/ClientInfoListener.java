/*
 * Defines a listener whose constructor takes an update manager and keeps nothing.
 */
package com.valdanor.pinduoduo.apollo.internal;

import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;

public class ClientInfoListener  {
    public ClientInfoListener(UpdateManager manager) {
    }
}
