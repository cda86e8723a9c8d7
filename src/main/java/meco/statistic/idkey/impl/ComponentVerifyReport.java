/*
 * Reports component verification failures as PMM events under report id 90217. Each public method
 * maps one failure kind to a numeric type code from 1 to 10. That code is sent as the only tag,
 * with no string or long data.
 */
package meco.statistic.idkey.impl;

import java.util.HashMap;

import meco.statistic.idkey.IDKeyReport;

public class ComponentVerifyReport {
    private static final IDKeyReport report = new IDKeyReport(90217);

    public static void configIOFailed(){
        reportPMM(1);
    }

    public static void apiLevelFailed(){
        reportPMM(2);
    }

    public static void apkSizeFailed(){
        reportPMM(3);
    }

    public static void soMd5Failed(){
        reportPMM(4);
    }

    public static void apkMd5Failed(){
        reportPMM(5);
    }

    public static void versionBelowSupport(){
        reportPMM(6);
    }

    public static void verifyFullMd5Failed(){
        reportPMM(7);
    }

    public static void verifySignatureFailed(){
        reportPMM(8);
    }

    public static void mecoSDKVersionIncompatible(){
        reportPMM(9);
    }

    public static void fallbackSoftLink(){
        reportPMM(10);
    }

    /**
     * Builds a fresh tag map on each call. For example, soMd5Failed sends tags {type=4}, and the
     * string and long data are null.
     */
    private static void reportPMM(int type){
        HashMap<String, String> tags = new HashMap<>();
        tags.put("type", String.valueOf(type));
        report.reportPMM(tags, null, null);
    }
}
