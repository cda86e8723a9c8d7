/*
 * Adapts QuickCall to the CDN fetch interface. Each fetch builds a QuickCall for the path, adds
 * the options' parameters when there are any, runs it with execute, and returns the raw OkHttp
 * Response, or null when execute yields no QuickResponse.
 */
package com.valdanor.pinduoduo.config.update;

import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import app.cdn.request.CdnFetcher;
import app.cdn.request.CdnOptions;

import okhttp3.Response;

public class QuickCallFetcher implements CdnFetcher {

    @Override
    public Response fetch(String path, CdnOptions options) throws Exception {
        // Null options, null parameters and an empty map all take the plain branch, so setParams
        // receives only a non-empty map.
        if (options != null && options.parameters != null && options.parameters.size() > 0) {
            QuickCall.RequestBuilder2 requestBuilder =  QuickCall.newBuilder(path);
            requestBuilder.setParams(options.parameters);
            QuickCall quickCall = new QuickCall(requestBuilder);
            QuickResponse<Response> response = quickCall.execute(Response.class);
            return response == null ? null : response.raw;
        } else {
            QuickCall quickCall = new QuickCall(QuickCall.newBuilder(path));
            QuickResponse<Response> response = quickCall.execute(Response.class);
            return response == null ? null : response.raw;
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void cleanup() {

    }
}
