package com.valdanor.app_upgrade.m;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.core.config.Configuration;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The upgrade server: asks whether a newer version exists and receives the upgrade reports. Its
 * host is the "upgrade.host" setting.
 */
public class AppUpgradeHttpClient {

    public static final String DEFAULT_HOST = "https://api.vendor.example";

    public static final String CHECK_PATH = "/api/app/v1/upgrade";

    public static final String REPORT_PATH = "/api/app/v1/upgrade/report";

    private static volatile AppUpgradeHttpClient instance;

    /**
     * Double-checked locking; volatile makes the built instance visible to other threads.
     */
    public static AppUpgradeHttpClient getInstance() {
        if (instance == null) {
            synchronized (AppUpgradeHttpClient.class) {
                if (instance == null) {
                    instance = new AppUpgradeHttpClient();
                }
            }
        }
        return instance;
    }

    public String host() {
        // Read on every request, so a changed setting takes effect with the next call.
        return Configuration.getInstance().getConfiguration("upgrade.host", DEFAULT_HOST);
    }

    /**
     * Asks for the latest version; lastReqInternalNo is the internal number the previous answer
     * offered, so the server can tell what the app has already seen.
     */
    public void checkUpgrade(boolean manual, @Nullable Map<String, Object> params,
                             @NonNull QuickCall.Callback2<AppUpgradeInfo> callback, long lastReqInternalNo) {
        // Caller params go in first, so the "manual" and "last_req_internal_no" keys below
        // overwrite caller values of the same name.
        Map<String, Object> body = new HashMap<>();
        if (params != null) {
            body.putAll(params);
        }
        body.put("manual", manual);
        body.put("last_req_internal_no", lastReqInternalNo);
        QuickCall.RequestBuilder2 builder = QuickCall.newBuilder(host() + CHECK_PATH);
        // Gson writes the map as one JSON object, with booleans and longs kept as JSON literals.
        builder.setStringBody(new Gson().toJson(body));
        // enqueue returns at once; the callback receives the answer or the failure.
        new QuickCall(builder).enqueue(callback);
    }

    /**
     * Sends one upgrade step; the answer is not read.
     */
    public void report(@NonNull ReportAction action, @NonNull AppUpgradeInfo info) {
        Map<String, Object> body = new HashMap<>();
        body.put("action", action.code);
        body.put("to_build_no", info.buildNo);
        body.put("to_internal_no", info.upgradeInternalNo);
        body.put("to_version", info.version);
        QuickCall.RequestBuilder2 builder = QuickCall.newBuilder(host() + REPORT_PATH);
        builder.setStringBody(new Gson().toJson(body));
        // Both outcomes are dropped, so a failed report is neither retried nor logged.
        new QuickCall(builder).enqueue(new QuickCall.Callback2<String>() {
            @Override
            public void onFailure(IOException e) {
            }

            @Override
            public void onResponse(QuickResponse<String> response) {
            }
        });
    }
}
