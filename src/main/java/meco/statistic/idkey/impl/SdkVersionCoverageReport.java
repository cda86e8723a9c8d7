package meco.statistic.idkey.impl;

import java.util.HashMap;

import meco.statistic.idkey.IDKeyReport;

/**
 * Meco SDK version of each browser process that loads the core, sent to id 90221 as the "version" tag of a PMM report.
 */
public class SdkVersionCoverageReport {
    private static final IDKeyReport report = new IDKeyReport(90221);

    public static void report(int version) {
        HashMap<String, String> tags = new HashMap<>();
        // The version here is an int, so the tag is never "null". For example, 12 is sent as "12".
        tags.put("version", String.valueOf(version));
        report.reportPMM(tags, null, null);
    }
}
