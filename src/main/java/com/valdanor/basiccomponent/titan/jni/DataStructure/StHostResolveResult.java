/*
 * Holds the result of a host resolve: three int fields, a nullable string map and two string
 * lists, ipv4 and ipv6, all public and set directly, with toString printing all six.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@Keep
public class StHostResolveResult {
    public int gslbcache;
    public int httpdnscache;
    public int uidstate;
    /**
     * Under Gson this field is read from and written as the JSON key ext_map.
     */
    @Nullable
    @SerializedName("ext_map")
    public Map<String, String> extMap;
    /**
     * Neither list has a default, so both stay null until set, and toString then prints null, as
     * StringBuffer.append does for a null object.
     */
    public List<String> ipv4;
    public List<String> ipv6;

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StHostResolveResult{");
        sb.append("gslbcache=").append(gslbcache);
        sb.append(", httpdnscache=").append(httpdnscache);
        sb.append(", uidstate=").append(uidstate);
        sb.append(", ext_map=").append(extMap);
        sb.append(", ipv4=").append(ipv4);
        sb.append(", ipv6=").append(ipv6);
        sb.append('}');
        return sb.toString();
    }
}
