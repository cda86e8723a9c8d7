/*
 * Sends two kinds of component update request, fetch and query, to the provider host and reports
 * each outcome to the caller as an int code plus an optional response. Each call reads the
 * environment, image formats, cipher levels and config switches from VitaContext at that moment.
 * It then builds a JSON body with the same keys in both methods (query adds indices), attaches the
 * provider's request headers and enqueues an asynchronous QuickCall. Along every path the callback
 * is invoked once, either right away on a local failure or later from the network callback.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import android.app.PddActivityThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.http.VitaHttpJsonBody;
import com.valdanor.pinduoduo.arch.vita.http.VitaJsonBodyUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class DefaultVitaClient implements VitaClient {
    private static final String TAG = "Vita.VitaClient";

    @Override
    public void fetch(@NonNull FetchReq fetchReq, @NonNull Callback<FetchResp> callback) {
        // The environment is read here only for the log line; isTesting reads it again when the
        // body is built.
        Env env = VitaContext.getVitaProvider().vitaClientEnv();
        Logger.i(TAG, "fetch, req hash: %s, req: %s, env: %s", fetchReq.hashCode(), fetchReq, env.value());
        // An empty component list ends the call before any URL or network work, with code -4
        // delivered on the caller's thread.
        if (CommandCommands.isEmpty(fetchReq.getComponents())) {
            callback.onCallback(-4, null);
            return;
        }
        // The host and the manual fetch path are joined as plain strings; if the result does not
        // parse as a URL, the caller gets -1 and nothing is sent.
        HttpUrl httpUrl = getUrl(VitaContext.getVitaProvider().manualFetchApi());
        if (httpUrl == null) {
            callback.onCallback(-1, null);
            return;
        }
        RequestBody body = null;

        // The builder comes back as an Object, so its concrete type picks the branch. Both
        // branches put the same keys in the same order, so a key added to one must also be added
        // to the other.
        Object jsonBodyBuilder = VitaJsonBodyUtils.generateJsonBodyBuilder();
        if (jsonBodyBuilder instanceof VitaHttpJsonBody.JsonBodyBuilder) {
            VitaHttpJsonBody.JsonBodyBuilder builder = ((VitaHttpJsonBody.JsonBodyBuilder) jsonBodyBuilder)
                    .put("components", fetchReq.getComponents())
                    .put("virtual_versions", fetchReq.getVirtualVersions())
                    .put("support_formats", VitaContext.getSupportImageFormat().getSupportFormatsFlag())
                    .put("density", density)
                    .put("env", isTesting() ? "test" : "prod")
                    .put("support_security_level", VitaContext.getVitaCipher().getSecurityLevel())
                    .put("flat_so", enableFlatSo())
                    .put("security_version", VitaContext.getVitaCipher().getSecurityVersion());
            // accept_diff_types is sent only while the support_zip_diff_switch flag is on, and
            // that flag defaults to off.
            if (VitaContext.getConfigCenter().isFlowControl("support_zip_diff_switch", false)) {
                builder.put("accept_diff_types", CommandCommands.getAcceptDiffTypes());
            }
            body = builder.build();
        } else {
            ResourceSupplier.JsonBodyBuilder builder = ((ResourceSupplier.JsonBodyBuilder) jsonBodyBuilder)
                    .put("components", fetchReq.getComponents())
                    .put("virtual_versions", fetchReq.getVirtualVersions())
                    .put("support_formats", VitaContext.getSupportImageFormat().getSupportFormatsFlag())
                    .put("density", density)
                    .put("env", isTesting() ? "test" : "prod")
                    .put("support_security_level", VitaContext.getVitaCipher().getSecurityLevel())
                    .put("flat_so", enableFlatSo())
                    .put("security_version", VitaContext.getVitaCipher().getSecurityVersion());
            if (VitaContext.getConfigCenter().isFlowControl("support_zip_diff_switch", false)) {
                builder.put("accept_diff_types", CommandCommands.getAcceptDiffTypes());
            }
            body = builder.build();
        }

        QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(httpUrl.toString());
        requestBuilder.setParams(VitaContext.getVitaProvider().assembleRequestHeader());
        // With callbackOnMain false, the callback passed in should be ready to run off the main
        // thread.
        requestBuilder.callbackOnMain = false;
        requestBuilder.setBody(body);
        QuickCall quickCall = new QuickCall(requestBuilder);
        quickCall.enqueue(new QuickCall.Callback2<FetchResp>() {
            @Override
            public void onFailure(@Nullable IOException e) {
                callback.onCallback(-3, null);
            }

            @Override
            public void onResponse(@Nullable QuickResponse<FetchResp> quickResponse) {
                // A null response or an unsuccessful status gives -3. A successful status with no
                // parsed body gives -2. Only a non-null body gives 0 together with the response.
                if (quickResponse != null && quickResponse.isSuccessful()) {
                    FetchResp resp = quickResponse.body;
                    Logger.i(TAG, "fetch, req hash: %s, resp: %s", fetchReq.hashCode(), resp);
                    if (resp == null) {
                        callback.onCallback(-2, null);
                    } else {
                        callback.onCallback(0, resp);
                    }
                } else {
                    callback.onCallback(-3, null);
                }
            }
        });
    }

    @Override
    public void query(@NonNull QueryReq queryReq, @NonNull Callback<QueryResp> callback) {
        Env env = VitaContext.getVitaProvider().vitaClientEnv();
        Logger.i(TAG, "query, req hash: %s, req: %s, env: %s", queryReq.hashCode(), queryReq, env.value());
        // Unlike fetch, query uses a fixed path and does not reject an empty component list, so an
        // empty list is still sent.
        HttpUrl httpUrl = getUrl("/api/app/v1/component/query");
        if (httpUrl == null) {
            callback.onCallback(-1, null);
            return;
        }
        RequestBody body = null;

        Object jsonBodyBuilder = VitaJsonBodyUtils.generateJsonBodyBuilder();
        if (jsonBodyBuilder instanceof VitaHttpJsonBody.JsonBodyBuilder) {
            // An empty indices list is put as null, so an empty list and a null list produce the
            // same body value.
            VitaHttpJsonBody.JsonBodyBuilder builder = ((VitaHttpJsonBody.JsonBodyBuilder) jsonBodyBuilder)
                    .put("components", queryReq.getComponents())
                    .put("virtual_versions", queryReq.getVirtualVersions())
                    .put("indices", CommandCommands.isEmpty(queryReq.getIndices()) ? null : queryReq.getIndices())
                    .put("support_formats", VitaContext.getSupportImageFormat().getSupportFormatsFlag())
                    .put("density", density)
                    .put("env", isTesting() ? "test" : "prod")
                    .put("support_security_level", VitaContext.getVitaCipher().getSecurityLevel())
                    .put("flat_so", enableFlatSo())
                    .put("security_version", VitaContext.getVitaCipher().getSecurityVersion());
            if (VitaContext.getConfigCenter().isFlowControl("support_zip_diff_switch", false)) {
                builder.put("accept_diff_types", CommandCommands.getAcceptDiffTypes());
            }
            body = builder.build();
        } else {
            ResourceSupplier.JsonBodyBuilder builder = ((ResourceSupplier.JsonBodyBuilder) jsonBodyBuilder)
                    .put("components", queryReq.getComponents())
                    .put("virtual_versions", queryReq.getVirtualVersions())
                    .put("indices", CommandCommands.isEmpty(queryReq.getIndices()) ? null : queryReq.getIndices())
                    .put("support_formats", VitaContext.getSupportImageFormat().getSupportFormatsFlag())
                    .put("density", density)
                    .put("env", isTesting() ? "test" : "prod")
                    .put("support_security_level", VitaContext.getVitaCipher().getSecurityLevel())
                    .put("flat_so", enableFlatSo())
                    .put("security_version", VitaContext.getVitaCipher().getSecurityVersion());
            // This is the same flag check as in the first branch; keep the two in step.
            if (VitaContext.getConfigCenter().isFlowControl("support_zip_diff_switch", false)) {
                builder.put("accept_diff_types", CommandCommands.getAcceptDiffTypes());
            }
            body = builder.build();
        }

        QuickCall.RequestBuilder2 requestBuilder = QuickCall.newFastBuilder(httpUrl.toString());
        requestBuilder.setParams(VitaContext.getVitaProvider().assembleRequestHeader());
        requestBuilder.callbackOnMain = false;
        requestBuilder.setBody(body);
        QuickCall quickCall = new QuickCall(requestBuilder);
        quickCall.enqueue(new QuickCall.Callback2<QueryResp>() {
            @Override
            public void onFailure(@Nullable IOException e) {
                callback.onCallback(-3, null);
            }

            @Override
            public void onResponse(@Nullable QuickResponse<QueryResp> quickResponse) {
                // The same code mapping as fetch applies: -3 for a failed or unsuccessful
                // response, -2 for a missing body, 0 with the response otherwise.
                if (quickResponse != null && quickResponse.isSuccessful()) {
                    QueryResp resp = quickResponse.body;
                    Logger.i(TAG, "query req hash: %s, resp: %s", queryReq.hashCode(), resp);
                    if (resp == null) {
                        callback.onCallback(-2, null);
                    } else {
                        callback.onCallback(0, resp);
                    }
                } else {
                    callback.onCallback(-3, null);
                }
            }
        });
    }

    /**
     * The path is appended to the host with no slash added or removed. The result is null when
     * okhttp cannot parse the joined string as an HTTP URL.
     */
    @Nullable
    private HttpUrl getUrl(String component) {
        return HttpUrl.parse(VitaContext.getVitaProvider().providerHost() + component);
    }

    /**
     * Computed once when the client is constructed, so the application must already be available
     * then. The cast truncates the float, so a density of 2.75 is sent as "2" and 1.5 as "1".
     */
    private final String density = String.valueOf((int)
            PddActivityThread.currentApplication()
                    .getApplicationContext().getResources().getDisplayMetrics().density
    );

    /**
     * Re-read on every body build, so a change of environment affects the next request. Only
     * ordinals 1 and 3 send "test"; every other environment sends "prod".
     */
    private boolean isTesting() {
        Env env = VitaContext.getVitaProvider().vitaClientEnv();
        // the two test environments by their declaration order
        return env.ordinal() == 1 || env.ordinal() == 3;
    }

    private boolean enableFlatSo() {
        // The experiment value defaults to "true" and is compared without regard to case, so
        // "TRUE" enables flat_so and any other string disables it. It is read and logged once per
        // request.
        String enableFlatSo = VitaContext.getConfigCenter().getExpValue("ab_dynamic_so_enable_flat_so_6760", "true");
        Logger.i("Pdd.DynamicSOTask", "enableFlatSo=" + enableFlatSo);
        return "true".equalsIgnoreCase(enableFlatSo);
    }
}
