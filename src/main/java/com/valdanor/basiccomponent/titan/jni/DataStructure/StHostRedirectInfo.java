/*
 * Holds the result of a host redirect lookup: a nullable redirect string, three int fields and a
 * nullable string map, all public and set directly, with toString printing each of the five
 * fields.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

@Keep
public class StHostRedirectInfo {
    @Nullable
    public String redirect;
    public int gslbcache;
    public int httpdnscache;
    public int uidstate;
    /**
     * Under Gson this field maps to the JSON key ext_map rather than its own name, and toString
     * labels it ext_map too.
     */
    @Nullable
    @SerializedName("ext_map")
    public Map<String, String> extMap;

    @NonNull
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StHostRedirectInfo{");
        sb.append("redirect='").append(redirect).append('\'');
        sb.append(", gslbcache=").append(gslbcache);
        sb.append(", httpdnscache=").append(httpdnscache);
        sb.append(", uidstate=").append(uidstate);
        sb.append(", ext_map=").append(extMap);
        sb.append('}');
        return sb.toString();
    }
}
