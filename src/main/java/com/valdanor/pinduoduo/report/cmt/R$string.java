/*
 * Holds the app_name string resource ID as a constant; the private constructor prevents instances.
 */
package com.valdanor.pinduoduo.report.cmt;

public final class R$string {
    //应用名称
    public static final int app_name = 2131755097;

    private R$string() {}
}
