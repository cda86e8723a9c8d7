/*
 * Reports core update events as key-value records under id 11040, with the event name or update
 * step in the type tag. The success and failure events start from StringHelper.singletonMap and
 * then add further tags, so they rely on that helper returning a map that accepts more put calls.
 * Only the time-cost event sends long data.
 */
package meco.statistic.idkey.impl;

import app.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import meco.statistic.idkey.IDKeyReport;

public class MecoCompUpdateReport {
    private static final IDKeyReport report = new IDKeyReport(11040);

    /**
     * updateStep becomes the type tag itself, not a fixed event name. For example, timeCost 350
     * with step "download" sends {type=download} and {time_cost=350}.
     */
    public static void tackMecoUpdateTimeCost(long timeCost, String updateStep){
        HashMap<String, String> tags = new HashMap<>();
        HashMap<String, Long> longData = new HashMap<>();
        tags.put("type", updateStep);
        longData.put("time_cost", timeCost);
        report.reportKv(tags, longData);
    }

    public static void trackMecoUpdateSuccess(boolean isFake){
        Map<String, String> stringTags = StringHelper.singletonMap("type", "meco_core_update_success");
        // isFake is stored as the text "true" or "false", because tag values are strings.
        stringTags.put("is_fake", String.valueOf(isFake));
        report.reportKv(stringTags, null);
    }

    public static void trackMecoUpdateFailed(boolean isFake, String msg){
        Map<String, String> stringTags = StringHelper.singletonMap("type", "meco_core_update_failed");
        stringTags.put("is_fake", String.valueOf(isFake));
        stringTags.put("msg", msg);
        report.reportKv(stringTags, null);
    }

    public static void trackMecoRCVDUpdate(boolean isFake){
        HashMap<String, String> stringTags = new HashMap<>();
        stringTags.put("is_fake", String.valueOf(isFake));
        stringTags.put("type", "meco_rcvd_update");
        report.reportKv(stringTags, null);
    }
}
