package com.valdanor.pinduoduo.push.dispatch;

/**
 * The app id the app registers with Huawei's push service under.
 */
public class TokenHolder {
    /**
     * Null until assigned; one value for the whole process.
     */
    public static String token;
}
