package com.valdanor.pinduoduo.push.dispatch;

/**
 * The key (primary) and secret (secondary) the app registers with OPPO's push service under.
 */
public class PushCredentialsCache {
    /**
     * Null until assigned; one value for the whole process.
     */
    public static String primary;
    public static String secondary;
}
