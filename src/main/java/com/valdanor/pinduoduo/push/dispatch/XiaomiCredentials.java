package com.valdanor.pinduoduo.push.dispatch;

/**
 * The app id and key the app registers with Xiaomi's push service under.
 */
public class XiaomiCredentials {
    /**
     * Both null until assigned; one pair for the whole process.
     */
    public static String appId;
    public static String appKey;
}
