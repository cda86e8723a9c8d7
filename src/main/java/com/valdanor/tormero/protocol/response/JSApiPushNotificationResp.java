package com.valdanor.tormero.protocol.response;

/**
 * Whether the app may show notifications.
 */
public class JSApiPushNotificationResp {
    /**
     * A primitive boolean: false until set, the same as not allowed.
     */
    public boolean result;
}
