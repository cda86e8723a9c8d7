/*
 * Stateless helpers that turn a TitanTaskReportStructure report into calls on the ITitanNetLog
 * held by TitanNetLogger. Each method first fetches that logger and returns quietly when it is
 * missing, when the report is null, or when the report's state or fields do not match. The fileds,
 * tags and values maps of the report are read by fixed keys. Absent numbers become -1 in the api,
 * inner and connect records, and 0 in the push and ping traffic records. Inner-message records are
 * filtered through NetLogRecordConfig's skip set.
 */
package com.valdanor.basiccomponent.titan.service;

import android.text.TextUtils;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.constant.TitanReportHelper;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanTaskReportStructure;
import com.valdanor.basiccomponent.titan.util.TitanNetLogger;
import com.valdanor.core.log.Logger;

import app.util.StringHelper;

import java.util.HashMap;

public class NetLogRecordUtils {
    private static final String TAG = "NetLog.TitanRecordUtil";
    private static final String TITANSUCCESS = "1";

    /**
     * Records push traffic only for multicast (state 12) and push (state 6) reports, after
     * dropping some commands, and only when the report carries a non-empty ps_scene.
     */
    public static void recordTitanPush(int state, TitanTaskReportStructure reportStructure) {
        TitanNetLogger.ITitanNetLog titanNetLog = TitanNetLogger.getInstance().getITitanNetLog();
        if (titanNetLog != null && reportStructure != null) {
            if (state == TitanReportHelper.kTrpMulticastAbstract_12 || state == TitanReportHelper.kTrpPushAbstract_6) {
                boolean shouldRecord = true;
                if (state == TitanReportHelper.kTrpMulticastAbstract_12) {
                    if (reportStructure.tags != null) {
                        String command = reportStructure.tags.get("t_command");
                        // Multicast reports whose t_command is sync, sync_item or sync_http are
                        // not recorded as push traffic.
                        if ("sync".equals(command) || "sync_item".equals(command) || "sync_http".equals(command)) {
                            Logger.d(TAG, "titan push skip, t_command: " + command);
                            shouldRecord = false;
                        }
                    }
                } else if (state == TitanReportHelper.kTrpPushAbstract_6) {
                    if (reportStructure.tags != null) {
                        String command = reportStructure.tags.get("t_cmd");
                        // Push reports with t_cmd "2" or "6" are dropped; "6" is the case
                        // recordTitanPing records.
                        if (TextUtils.equals(command, "2") || TextUtils.equals(command, "6")) {
                            Logger.d(TAG, "titan push skip, t_cmd: " + command);
                            shouldRecord = false;
                        }
                    }
                }
                // Both fileds and tags must be present, even though only ps_scene from fileds is
                // read below.
                if (shouldRecord && reportStructure.fileds != null && reportStructure.tags != null) {
                    String scene = reportStructure.fileds.get("ps_scene");
                    if (TextUtils.isEmpty(scene)) {
                        Logger.d(TAG, "titan push skip, scene is empty");
                    } else {
                        long traffic = 0;
                        // Traffic stays 0 when the values map or its tv_size entry is missing.
                        if (reportStructure.values != null && reportStructure.values.containsKey("tv_size")) {
                            traffic = reportStructure.values.get("tv_size");
                        }
                        Logger.d(TAG, "titan push , scene: " + scene + "traffic:" + traffic);
                        titanNetLog.recordTitanPush(scene, traffic);
                    }
                }
            }
        }
    }

    /**
     * Records per-api size and time only for messages that are not inner and whose t_hassend is
     * "1". All three maps must be present, or nothing is recorded and nothing is logged.
     */
    public static void recordTitanApiInfo(boolean msgIsInner, TitanTaskReportStructure reportStructure) {
        TitanNetLogger.ITitanNetLog titanNetLog = TitanNetLogger.getInstance().getITitanNetLog();
        if (titanNetLog != null && !msgIsInner && reportStructure != null) {
            if (reportStructure.fileds != null && reportStructure.values != null && reportStructure.tags != null) {
                if (TITANSUCCESS.equals(reportStructure.fileds.get("t_hassend"))) {
                    // A missing url or report code becomes "", and a missing number becomes -1, so
                    // an absent value is kept apart from a real 0.
                    String api = reportStructure.fileds.get("t_url") == null ? "" : reportStructure.fileds.get("t_url");
                    long u_size = reportStructure.values.get("tv_sendsize") == null ?
                            -1L : reportStructure.values.get("tv_sendsize");
                    long d_size = reportStructure.values.get("tv_recvsize") == null ?
                            -1L : reportStructure.values.get("tv_recvsize");
                    long tcp_time = reportStructure.values.get("tv_total") == null ?
                            -1L : reportStructure.values.get("tv_total");
                    String api_code = reportStructure.tags.get("t_report_code") == null ?
                            "" : reportStructure.tags.get("t_report_code");
                    titanNetLog.recordTitanApiInfo(api, u_size, d_size, tcp_time, api_code);
                    Logger.d(TAG, "titan api: " + api);
                } else {
                    Logger.d(TAG, "titan api failed, use short");
                }
            }
        }
    }

    /**
     * Records inner messages unless their bare t_url is in NetLogRecordConfig's skip set. The skip
     * check uses the url before any scene prefix is added.
     */
    public static void recordTitanInnerInfo(boolean msgIsInner, TitanTaskReportStructure reportStructure) {
        TitanNetLogger.ITitanNetLog titanNetLog = TitanNetLogger.getInstance().getITitanNetLog();
        if (titanNetLog != null && msgIsInner && reportStructure != null) {
            if (reportStructure.fileds != null && reportStructure.values != null) {
                String api = reportStructure.fileds.get("t_url") == null ? "" : reportStructure.fileds.get("t_url");
                boolean isNeedRecord = true;
                if (NetLogRecordConfig.getInstance().getProcessInnerSet().contains(api)) {
                    isNeedRecord = false;
                    Logger.d(TAG, "titan inner skip: " + api);
                }
                if (isNeedRecord) {
                    // With ps_scene present, the recorded name becomes scene, a slash, then url;
                    // for example scene "chat" and url "Login" give "chat/Login".
                    if (reportStructure.fileds.get("ps_scene") != null) {
                        String scene = reportStructure.fileds.get("ps_scene");
                        api = StringHelper.appendThreeStrings(new StringBuilder(), scene, "/", api);
                    }
                    long u_size = reportStructure.values.get("tv_sendsize") == null ?
                            -1L : reportStructure.values.get("tv_sendsize");
                    long d_size = reportStructure.values.get("tv_recvsize") == null ?
                            -1L : reportStructure.values.get("tv_recvsize");
                    long tcp_time = reportStructure.values.get("tv_total") == null ?
                            -1L : reportStructure.values.get("tv_total");
                    titanNetLog.recordTitanInnerInfo(api, u_size, d_size, tcp_time);
                    Logger.d(TAG, "titan inner: " + api);
                }
            }
        }
    }

    /**
     * Counts ping traffic only for push reports (state 6) whose t_cmd is "6", which is the case
     * recordTitanPush drops.
     */
    public static void recordTitanPing(int state, TitanTaskReportStructure reportStructure) {
        TitanNetLogger.ITitanNetLog titanNetLog = TitanNetLogger.getInstance().getITitanNetLog();
        if (titanNetLog != null && state == TitanReportHelper.kTrpPushAbstract_6 && reportStructure != null) {
            if (reportStructure.tags != null && TextUtils.equals(reportStructure.tags.get("t_cmd"), "6")) {
                long traffic = 0;
                if (reportStructure.values != null && reportStructure.values.containsKey("tv_size")) {
                    traffic = reportStructure.values.get("tv_size");
                }
                Logger.d(TAG, "titan ping, traffic:" + traffic);
                titanNetLog.recordTitanPing(traffic);
            }
        }
    }

    public static void recordTitanConnect(int state) {
        TitanNetLogger.ITitanNetLog titanNetLog = TitanNetLogger.getInstance().getITitanNetLog();
        // Counts one connect attempt for each call made with the connecting status. Other statuses
        // are ignored.
        if (titanNetLog != null && state == Titan.LONGLINK_STATUS_CONNECTING) {
            titanNetLog.recordTitanConnect();
            Logger.d(TAG, "titan connecting");
        }
    }

    /**
     * Records DNS and TCP cost only for long-link connecting reports (state 1) whose t_code is
     * "0". A missing url is recorded as "".
     */
    public static void recordTitanConnectInfo(int state, TitanTaskReportStructure reportStructure) {
        TitanNetLogger.ITitanNetLog titanNetLog = TitanNetLogger.getInstance().getITitanNetLog();
        if (titanNetLog != null && state == TitanReportHelper.kTrpLongConnecting_1) {
            if (reportStructure != null) {
                String api = "";
                if (reportStructure.fileds != null && reportStructure.fileds.get("t_url") != null) {
                    api = reportStructure.fileds.get("t_url");
                }

                if (reportStructure.tags != null && reportStructure.tags.get("t_code") != null
                        && "0".equals(reportStructure.tags.get("t_code"))) {
                    Logger.d(TAG, "titan connect api: " + api);
                    // The costs stay 0 when the values map is missing, but become -1 when the map
                    // exists and lacks tv_dns or tv_tcp.
                    long dns_cost = 0;
                    long tcp_cost = 0;

                    if (reportStructure.values != null) {
                        dns_cost = reportStructure.values.get("tv_dns") == null ?
                                -1L : reportStructure.values.get("tv_dns");
                        tcp_cost = reportStructure.values.get("tv_tcp") == null ?
                                -1L : reportStructure.values.get("tv_tcp");
                    }
                    titanNetLog.recordTitanConnectInfo(dns_cost, tcp_cost, api);
                }


            }
        }
    }
}
