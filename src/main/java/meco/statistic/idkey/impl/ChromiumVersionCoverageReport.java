package meco.statistic.idkey.impl;

import java.util.HashMap;

import meco.statistic.idkey.IDKeyReport;

/**
 * Chromium version of each core provider created, sent to id 90220 as the "version" tag of a PMM report.
 */
public class ChromiumVersionCoverageReport {
    private static final IDKeyReport report = new IDKeyReport(90220);

    public static void report(String version) {
        HashMap<String, String> tags = new HashMap<>();
        // String.valueOf turns a null version into the text "null", so the tag is always present.
        tags.put("version", String.valueOf(version));
        report.reportPMM(tags, null, null);
    }
}
