/*
 * Reports the outcome of each initialization step as a key-value event under id 11038. The steps
 * are init begin, load, ROM filter, black list and component verification. Every method sends the
 * same three tags: type naming the step, result as "true" or "false" text, and msg as given. No
 * long data is sent.
 */
package meco.statistic.idkey.impl;

import app.util.StringHelper;

import java.util.Map;

import meco.statistic.idkey.IDKeyReport;

public class MecoInitReport {
    private static final IDKeyReport report = new IDKeyReport(11038);

    public static void trackMecoInitBegin(boolean result, String msg){
        // Each method adds result and msg to the map from StringHelper.singletonMap, so that map
        // must accept further puts. For example, trackRomFilter(false, "x") sends
        // {type=rom_filter, result=false, msg=x}.
        Map<String, String> stringTags = StringHelper.singletonMap("type", "meco_init_begin");
        stringTags.put("result", String.valueOf(result));
        stringTags.put("msg", msg);
        report.reportKv(stringTags, null);
    }

    public static void trackMecoLoadFinished(boolean result, String msg){
        Map<String, String> stringTags = StringHelper.singletonMap("type", "meco_load");
        stringTags.put("result", String.valueOf(result));
        stringTags.put("msg", msg);
        report.reportKv(stringTags, null);
    }

    public static void trackRomFilter(boolean result, String msg){
        Map<String, String> stringTags = StringHelper.singletonMap("type", "rom_filter");
        stringTags.put("result", String.valueOf(result));
        stringTags.put("msg", msg);
        report.reportKv(stringTags, null);
    }

    public static void trackBlackList(boolean result, String msg){
        Map<String, String> stringTags = StringHelper.singletonMap("type", "black_list");
        stringTags.put("result", String.valueOf(result));
        stringTags.put("msg", msg);
        report.reportKv(stringTags, null);
    }

    public static void trackCompVerify(boolean result, String msg){
        Map<String, String> stringTags = StringHelper.singletonMap("type", "comp_verify");
        stringTags.put("result", String.valueOf(result));
        stringTags.put("msg", msg);
        report.reportKv(stringTags, null);
    }
}
