package com.valdanor.pinduoduo.push.base;

/**
 * What a phone maker's push service told the app, the same for every channel.
 */
public enum UnifyPushEventType {
    OnRegisterSuccess,
    OnRegisterFailure,
    /**
     * Unregister results reach no listener method, because PushListenerRegistry.dispatch skips
     * them.
     */
    OnUnregisterSuccess,
    OnUnregisterFailure,
    OnMessageReceived,
    OnNotificationClicked
}
