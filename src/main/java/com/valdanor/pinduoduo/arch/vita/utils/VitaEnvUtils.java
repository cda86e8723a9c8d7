/*
 * Maps the provider's client environment, which is online or HTJ crossed with prod or test, to
 * flags and labels. In isTest and getEnvString the default branch shares the ONLINE_PROD case, and
 * in isHTJ it shares the online cases, so any other value counts as online prod.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

public class VitaEnvUtils {
    public static boolean isTest() {
        switch (VitaContext.getVitaProvider().vitaClientEnv()) {
            default:
            case ONLINE_PROD:
            case HTJ_PROD:
                return false;
            case ONLINE_TEST:
            case HTJ_TEST:
                return true;
        }
    }

    public static boolean isHTJ() {
        switch (VitaContext.getVitaProvider().vitaClientEnv()) {
            case HTJ_PROD:
            case HTJ_TEST:
                return true;
            default:
            case ONLINE_PROD:
            case ONLINE_TEST:
                return false;
        }
    }

    /**
     * Both HTJ values fold into the same "test"/"prod" pair as the online ones, unlike
     * getEnvString.
     */
    public static String getEnvType() {
        return isTest() ? "test" : "prod";
    }

    public static String getEnvString() {
        switch (VitaContext.getVitaProvider().vitaClientEnv()) {
            default:
            case ONLINE_PROD:
                return "PROD";
            case HTJ_PROD:
                return "DEVPROD";
            case ONLINE_TEST:
                return "TEST";
            case HTJ_TEST:
                return "DEVTEST";
        }
    }
}
