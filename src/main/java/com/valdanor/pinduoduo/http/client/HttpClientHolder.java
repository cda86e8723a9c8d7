/*
 * Builds one OkHttpClient with three application interceptors. OkHttp runs them in the order they
 * are added for each outgoing request: normalize, then retry, then gzip. Responses pass back
 * through them in reverse.
 */
package com.valdanor.pinduoduo.http.client;

import network.http.interceptor.GzipInterceptor;
import network.http.interceptor.NormalizeInterceptor;
import network.http.interceptor.RetryInterceptor;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    public static volatile HttpClientHolder instance;
    public OkHttpClient client;

    public HttpClientHolder()
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new NormalizeInterceptor());
        builder.addInterceptor(new RetryInterceptor());
        builder.addInterceptor(new GzipInterceptor());
        client = builder.build();
    }
}
