package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A request as the native long link sends it.
 */
@Keep
public class TitanUriRequest {
    public String method;
    public String fullUrl;
    public String host;
    /**
     * Each header name maps to a list, so a repeated header keeps every value.
     */
    @Nullable
    public HashMap<String, ArrayList<String>> headers;
    public byte[] body;
    public int retryCount;
    public boolean needAuth;
    public boolean waitLongLink;
    public String sourceProcess;
    public String shardKey;
    public String shardValue;
    public String shardBizUnit;
    @Nullable
    public List<String> preLoadBizList;
    /** When the request went to native code, in ms. */
    public long startTs;

    @Override
    public String toString() {
        // Only method, URL and host are printed, which keeps headers and body out of logs.
        return "TitanUriRequest{method=" + method + ", fullUrl=" + fullUrl + ", host=" + host + '}';
    }
}
