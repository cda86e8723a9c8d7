package meco.statistic.idkey.impl;

import java.util.HashMap;

import meco.statistic.idkey.IDKeyReport;

/**
 * Component update outcomes go to id 90218 as PMM reports whose "type" tag holds a code from 1 to 7, one per
 * method below.
 */
public class ComponentUpdateReport {
    /**
     * Created once when the class loads and shared by all seven outcomes.
     */
    private static final IDKeyReport report = new IDKeyReport(90218);

    public static void recvUpdateNotify() {
        reportPMM(1);
    }

    public static void lockFailed() {
        reportPMM(2);
    }

    public static void readFailed() {
        reportPMM(3);
    }

    public static void recvVersionBelowCurrent() {
        reportPMM(4);
    }

    public static void renameFailed() {
        reportPMM(5);
    }

    public static void verifyFailed() {
        reportPMM(6);
    }

    public static void dex2oatNotComplete() {
        reportPMM(7);
    }

    /**
     * Each public method owns one fixed code. Renumbering or reusing a code makes new reports
     * disagree with earlier ones under id 90218.
     */
    private static void reportPMM(int type) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("type", String.valueOf(type));
        report.reportPMM(tags, null, null);
    }
}
