/*
 * Collects status and timing for fast-web requests, read from a FastWebModel tag on an OkHttp
 * call, and submits them as custom metric reports. getInstance builds the monitor lazily. Its
 * constructor loads a configured JSON list of paths and then listens for changes to it.
 * reportFastWeb posts work to a handler kept in HandlerHolder, and one second later that work
 * builds tag, field and value maps and submits the full report. Paths that appear in the
 * configured list also get a second, smaller report from reportPartFastWeb.
 */
package com.valdanor.pinduoduo.network.quickcall;

import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.fastweb.FastWebModel;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import config.api.ConfigChangeListener;
import report.params.CustomReportParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FastWebRequestMonitor {
    private static final String TAG = "FastWebRequestMonitor";
    /**
     * Config key whose value is a JSON array of request paths that qualify for the extra part
     * report.
     */
    private static final String CONFIG_KEY_FOR_FAST_WEB_PART_REPORT = "Network.config_for_fast_web_part_report";
    /**
     * Starts empty and is only ever replaced as a whole, by the constructor parse or a config
     * change, so readers take a local reference before using it.
     */
    public List<String> partReportPaths = new ArrayList<>();


    /**
     * Reads the config once, defaulting to a one-path list. An empty string, a null parse result
     * or a parse exception keeps the current list, which is empty until a parse succeeds.
     */
    public FastWebRequestMonitor() {
        String fastWebPartReportConfig = Configuration.getInstance().getConfiguration(
                CONFIG_KEY_FOR_FAST_WEB_PART_REPORT,
                "[\"/sub_often_buy_goods.html\"]");
        if (!TextUtils.isEmpty(fastWebPartReportConfig)) {
            try {
                // Parsed with the raw List class, so the element types are not checked.
                List<String> config = JsonUtils.fromJson(fastWebPartReportConfig, List.class);
                if (config != null) {
                    partReportPaths = config;
                }
            } catch (Exception e) {
                Logger.e(TAG, "fastWebPartReportConfig" + " parse error" + e.toString());
            }
        }
        Logger.i(TAG, "fastWebPartReportConfig: " + partReportPaths);
        // Each construction registers another listener; with getInstance there is normally one.
        Configuration.getInstance().registerListener(CONFIG_KEY_FOR_FAST_WEB_PART_REPORT, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String s, @Nullable String s1, @Nullable String s2) {
                // Other keys and empty new values are ignored, so clearing the config leaves the
                // last list in place; the third argument is used as the new value.
                if (CONFIG_KEY_FOR_FAST_WEB_PART_REPORT.equals(s) && !TextUtils.isEmpty(s2)) {
                    try {
                        List<String> config = JsonUtils.fromJson(s2, List.class);
                        if (config != null) {
                            partReportPaths = config;
                            Logger.i(TAG, "fastWebPartReportConfig changed: " + partReportPaths);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "fastWebPartReportConfig" + " parse error" + e.toString());
                    }
                }
            }
        });

    }

    public static volatile FastWebRequestMonitor instance;

    @Nullable
    public static FastWebModel getFastWebModel(@Nullable Call call) {
        FastWebModel fastWebModel = null;
        if (call != null && call.request() != null) {
            fastWebModel = call.request().tag(FastWebModel.class);
        }
        return fastWebModel;
    }

    @NonNull
    public static FastWebRequestMonitor getInstance() {
        if (instance == null) {
            synchronized (FastWebRequestMonitor.class) {
                if (instance == null) {
                    instance = new FastWebRequestMonitor();
                }
            }
        }
        return instance;
    }


    /**
     * Creates the shared handler lazily under a lock on HandlerHolder, using the looper of a
     * started QuickCall sub-thread. It then delays the report by 1000 ms, so building and
     * submitting the report run on that thread rather than the caller's.
     */
    public void reportFastWeb(@NonNull FastWebModel fastWebModel) {
        if (HandlerHolder.handler == null) {
            synchronized (HandlerHolder.class) {
                if (HandlerHolder.handler == null) {
                    HandlerThread thread = ThreadPoolDelegate.InstanceHolder.INSTANCE.getSubHandlerThreadStarted(SubThreadBiz.QuickCall);
                    HandlerHolder.handler = HandlerBuilder.createWithLooper(ThreadBiz.Network, thread.getLooper()).build();
                }
            }
        }

        HandlerHolder.handler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fastWebModel != null) {

                    Map<String, String> tags = new HashMap<>();
                    Map<String, String> fields = new HashMap<>();
                    Map<String, Long> values = new HashMap<>();
                    long totalCost;
                    // Cost is measured only when both timestamps are set. For example, start 1000
                    // and end 1350 give 350, while a zero or negative stamp on either side gives
                    // 0.
                    if (fastWebModel.startTime > 0 && fastWebModel.endTime > 0) {
                        totalCost = fastWebModel.endTime - fastWebModel.startTime;
                    } else {
                        totalCost = 0L;
                    }
                    tags.put("t_code", String.valueOf(fastWebModel.statusCode));
                    tags.put("t_host", fastWebModel.host);
                    tags.put("t_path", fastWebModel.path);
                    tags.put("t_scheme", fastWebModel.scheme);
                    tags.put("t_has_dns_process", String.valueOf(false));
                    tags.put("t_valid_report", fastWebModel.validReport ? "1" : "0");
                    tags.put("t_is_backup_retry", fastWebModel.backupRetry ? "1" : "0");
                    tags.put("t_is_multi_active_func_enable", "false");
                    tags.put("t_is_multi_active_config_enable", "false");
                    tags.put("t_is_multi_active_success", "false");
                    // A null message becomes an empty string, so these two keys never hold null
                    // values.
                    fields.put("f_error_msg", fastWebModel.errorMessage == null ? "" : fastWebModel.errorMessage);
                    fields.put("t_multi_active_redirect_host", fastWebModel.multiActiveRedirectHost == null ? "" : fastWebModel.multiActiveRedirectHost);
                    // Extra fields are added after the two fixed entries above, so they can
                    // replace them; af_pquic_errorcode is written below afterwards and always
                    // wins.
                    if (fastWebModel.extraFields != null) {
                        fields.putAll(fastWebModel.extraFields);
                    }
                    // Extra values go in first, so every fixed key written below overrides an
                    // extra value of the same name.
                    if (fastWebModel.extraValues != null) {
                        values.putAll(fastWebModel.extraValues);
                    }
                    fields.put("af_pquic_errorcode", String.valueOf(-1));
                    // When this AB flag is on, the model's full toString is attached as a detail
                    // field and also logged.
                    if (AbTest.instance().isFlowControl("ab_enable_fill_all_info_61000", true)) {
                        String detailStr = fastWebModel.toString();
                        fields.put("af_fastweb_detail", detailStr);
                        Logger.i(TAG, "fill all info af_fastweb_detail:%s", detailStr);
                    }
                    fields.put("f_resp_from_quic", "0");
                    // Total and real total both carry the measured cost. The per-phase timings are
                    // fixed at zero and the multi-active cost at -1.
                    values.put("v_SL_total", totalCost);
                    values.put("v_SL_dns", 0L);
                    values.put("v_SL_send", 0L);
                    values.put("v_SL_recv", 0L);
                    values.put("v_SL_transfer", 0L);
                    values.put("v_SL_ssl", 0L);
                    values.put("v_SL_tcp", 0L);
                    values.put("av_process_alive", 0L);
                    values.put("v_SL_backup_retry_gap", 0L);
                    values.put("v_SL_real_total", totalCost);
                    values.put("v_multi_active_cost_time", -1L);
                    // The start-relative phase costs are added only when a start time exists, and
                    // then always as zero.
                    if (fastWebModel.startTime > 0) {
                        values.put("v_start_to_dns_start_cost", 0L);
                        values.put("v_start_to_connect_start_cost", 0L);
                        values.put("v_start_to_send_header_start_cost", 0L);
                        values.put("v_start_to_send_body_end_cost", 0L);
                        values.put("v_start_to_read_header_start_cost", 0L);
                    }

                    // Submits the full report under its numeric id, with tags, string extras and
                    // long fields.
                    CustomReportParams.Builder builder = new CustomReportParams.Builder();
                    builder.id = 90362L;
                    builder.tags = tags;
                    builder.extras = fields;
                    builder.longFields = values;
                    CustomReportParams params = builder.build();
                    ITracker.PMMReport().submit(params);

                    // Reads the field once into a local, so a config change arriving mid-check
                    // cannot swap the list between the null test and contains.
                    List<String> fastwebPartReportPathList = partReportPaths;
                    if (fastwebPartReportPathList != null && fastwebPartReportPathList.contains(fastWebModel.path)) {
                        FastWebRequestMonitor.this.reportPartFastWeb(fastWebModel);
                    }
                    Logger.d(TAG, "report fastWeb:tags:%s ,fileds:%s ,values:%s",
                            tags, fields, values);

                } else {
                    Logger.e(TAG, "fastwebModel is null ignore this report");
                }
            }
        }, 1000L);
    }

    /**
     * 部分页面快速上报路由埋点
     */
    private void reportPartFastWeb(FastWebModel fastWebModel) {
        // Sends a reduced report under a separate id: status, host, path and scheme tags plus the
        // fixed multi-active entries, with no timings or error text.
        Logger.i(TAG, "fastWebPartReportPathList enable");
        Map<String, String> tags = new HashMap<>();
        Map<String, String> fields = new HashMap<>();
        Map<String, Long> values = new HashMap<>();
        tags.put("t_code", String.valueOf(fastWebModel.statusCode));
        tags.put("t_host", fastWebModel.host);
        tags.put("t_path", fastWebModel.path);
        tags.put("t_scheme", fastWebModel.scheme);
        tags.put("t_is_multi_active_func_enable", "false");
        tags.put("t_is_multi_active_config_enable", "false");
        tags.put("t_is_multi_active_success", "false");
        fields.put("t_multi_active_redirect_host", fastWebModel.multiActiveRedirectHost == null ? "" : fastWebModel.multiActiveRedirectHost);
        values.put("v_multi_active_cost_time", -1L);

        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = 91018L;
        builder.tags = tags;
        builder.extras = fields;
        builder.longFields = values;
        CustomReportParams params = builder.build();
        ITracker.PMMReport().submit(params);
    }
}
