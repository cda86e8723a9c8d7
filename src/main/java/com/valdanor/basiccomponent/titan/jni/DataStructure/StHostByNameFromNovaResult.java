/*
 * Carries the result of a host name lookup: cache-hit and state indicators, an IP type, the IP
 * list, an optional redirect name and an extra string map. Gson maps the JSON keys cname and
 * ext_map onto redirect and extMap.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * @note 这里不要混淆
 */
@Keep
public class StHostByNameFromNovaResult {
    /**
     * GslbCache是否命中
     */
    public int gslbcache;
    /**
     * HttpDnsCache是否命中
     */
    public int httpdnscache;
    /**
     * uid状态
     */
    public int uidstate;
    /**
     * ip类型
     */
    public int iptype;
    /**
     * ip列表
     */
    public List<String> ips;

    @SerializedName("cname")
    public @Nullable
    String redirect;
    @SerializedName("ext_map")
    public @Nullable
    Map<String, String> extMap;

    @Override
    public String toString() {
        // Builds a one-line description; ips and extMap print through their own toString, or as
        // null when absent.
        StringBuffer sb = new StringBuffer();
        sb.append("StHostByNameFromNovaResult{");
        sb.append("gslbcache=").append(gslbcache);
        sb.append(", httpdnscache=").append(httpdnscache);
        sb.append(", uidstate=").append(uidstate);
        sb.append(", iptype=").append(iptype);
        sb.append(", redirect='").append(redirect == null ? "null" : redirect).append('\'');
        sb.append(", ips=").append(ips);
        sb.append(", ext_map=").append(extMap);
        sb.append('}');
        return sb.toString();
    }
}
