/*
 * Reports the start, success and failure of a dex2oat step as PMM events under id 90330, told
 * apart by the type tag. Only the failure event carries string data, the error message under
 * errorMsg.
 */
package meco.statistic.idkey.impl;

import app.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import meco.statistic.idkey.IDKeyReport;

public class MecoDex2oatReport {
    private static final IDKeyReport report = new IDKeyReport(90330);

    public static void trackMecoDex2oatStart() {
        Map<String, String> stringTags = StringHelper.singletonMap("type", "dex2oat_start");
        report.reportPMM(stringTags, null, null);
    }

    public static void trackMecoDex2oatSuccess() {
        Map<String, String> stringTags = StringHelper.singletonMap("type", "dex2oat_success");
        report.reportPMM(stringTags, null, null);
    }

    public static void trackMecoDex2oatFail(String errorMsg) {
        // The failure event keeps the tag and the error message in separate maps, so the message
        // travels as string data rather than as a tag.
        HashMap<String, String> stringTags = new HashMap<>();
        Map<String, String> stringData = new HashMap<>();
        stringTags.put("type", "dex2oat_fail");
        stringData.put("errorMsg", errorMsg);
        report.reportPMM(stringTags, stringData, null);
    }
}
