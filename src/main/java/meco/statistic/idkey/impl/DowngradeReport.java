package meco.statistic.idkey.impl;

import java.util.HashMap;

import meco.statistic.idkey.IDKeyReport;

/**
 * Reasons the process stays on the system WebView go to id 90219 as PMM reports whose "type" tag holds a code from 1 to 8, one per
 * method below.
 */
public class DowngradeReport {
    /**
     * Created once when the class loads and shared by every reason below.
     */
    private static final IDKeyReport report = new IDKeyReport(90219);

    public static void mecoEnableConfigNotExist() {
        reportPMM(1);
    }

    public static void phoneBrandBlackList() {
        reportPMM(2);
    }

    public static void phoneModelBlackList() {
        reportPMM(3);
    }

    public static void androidSdkNotSupport() {
        reportPMM(4);
    }

    public static void mecoCoreVersionNotSupport() {
        reportPMM(5);
    }

    public static void mecoCoreVersionBlackListNotSupport() {
        reportPMM(6);
    }

    public static void compNotExist() {
        reportPMM(7);
    }

    public static void compInvalid() {
        reportPMM(8);
    }

    /**
     * Codes 1 to 8 map one to one to the methods above. A new reason needs the next unused number,
     * since reusing one would merge two reasons in the reports.
     */
    private static void reportPMM(int type) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("type", String.valueOf(type));
        report.reportPMM(tags, null, null);
    }
}
