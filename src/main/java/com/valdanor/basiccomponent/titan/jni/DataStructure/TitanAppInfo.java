/*
 * Holds a flat set of string, int, boolean and map values as public fields and decides when two
 * such records count as the same. There are two equality checks. equals compares every field,
 * including both payload maps in full. equalsIgnoreCommonPayload compares the same fields but only
 * checks the tiger_install_token entry of commonPayload, through isCommonPayloadEqual. hashCode
 * folds in every field, so it agrees with equals. No field is validated or given a default beyond
 * Java's zero, false and null.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class TitanAppInfo {
    public String titanId;
    public String appVersion;
    public String userAgent;
    public int os;
    public String channel;
    public String manufacurer;
    //设备型号
    public String model;
    public int netType;
    public String osVersion;
    public boolean repackage;
    public String uid;
    public String accessToken;
    /**
     * Both equality methods compare this map with HashMap.equals, so every key and value must
     * match.
     */
    public HashMap<String, String> customPayload;
    /**
     * This is the only field the two equality methods treat differently: equals needs every entry
     * to match, while equalsIgnoreCommonPayload only needs the tiger_install_token value to match.
     */
    public HashMap<String, String> commonPayload;
    public String rom;
    public String brand;
    public String cpuArch;

    public TitanAppInfo() {
    }

    /**
     * Two null maps are equal, and one null map against a non-null one is unequal. For two maps,
     * only the tiger_install_token values are compared, with TextUtils.equals, which accepts
     * nulls, so a key missing from both maps counts as equal. Example: {tiger_install_token=a,
     * x=1} and {tiger_install_token=a} match, but {tiger_install_token=a} and
     * {tiger_install_token=b} do not.
     */
    private boolean isCommonPayloadEqual(HashMap<String, String> o1, HashMap<String, String> o2) {
        if (o1 == null && o2 == null) {
            return true;
        }

        if (o1 == null && o2 != null) {
            return false;
        }

        if (o1 != null && o2 == null) {
            return false;
        }

        String tigerInstallToken1 = o1.get("tiger_install_token");
        String tigerInstallToken2 = o2.get("tiger_install_token");
        return TextUtils.equals(tigerInstallToken1, tigerInstallToken2);
    }

    /**
     * Requires the exact same class, checks the three primitives first, then compares each
     * reference field null-aware, returning false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TitanAppInfo appInfo = (TitanAppInfo) o;

        if (os != appInfo.os) return false;
        if (netType != appInfo.netType) return false;
        if (repackage != appInfo.repackage) return false;
        if (titanId != null ? !titanId.equals(appInfo.titanId) : appInfo.titanId != null)
            return false;
        if (appVersion != null ? !appVersion.equals(appInfo.appVersion) : appInfo.appVersion != null)
            return false;
        if (userAgent != null ? !userAgent.equals(appInfo.userAgent) : appInfo.userAgent != null)
            return false;
        if (channel != null ? !channel.equals(appInfo.channel) : appInfo.channel != null)
            return false;
        if (manufacurer != null ? !manufacurer.equals(appInfo.manufacurer) : appInfo.manufacurer != null)
            return false;
        if (model != null ? !model.equals(appInfo.model) : appInfo.model != null) return false;
        if (osVersion != null ? !osVersion.equals(appInfo.osVersion) : appInfo.osVersion != null)
            return false;
        if (uid != null ? !uid.equals(appInfo.uid) : appInfo.uid != null) return false;
        if (accessToken != null ? !accessToken.equals(appInfo.accessToken) : appInfo.accessToken != null)
            return false;
        if (rom != null ? !rom.equals(appInfo.rom) : appInfo.rom != null) return false;
        if (brand != null ? !brand.equals(appInfo.brand) : appInfo.brand != null) return false;
        if (cpuArch != null ? !cpuArch.equals(appInfo.cpuArch) : appInfo.cpuArch != null) return false;
        if (commonPayload != null ? !commonPayload.equals(appInfo.commonPayload) : appInfo.commonPayload != null)
            return false;
        return customPayload != null ? customPayload.equals(appInfo.customPayload) : appInfo.customPayload == null;
    }

    /**
     * Runs the same checks as equals, except that commonPayload only has to agree on
     * tiger_install_token. Two records that differ only in other commonPayload entries are equal
     * here but not under equals. hashCode still hashes the whole commonPayload, so records equal
     * here can hash differently.
     */
    public boolean equalsIgnoreCommonPayload(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TitanAppInfo appInfo = (TitanAppInfo) o;

        if (os != appInfo.os) return false;
        if (netType != appInfo.netType) return false;
        if (repackage != appInfo.repackage) return false;
        if (titanId != null ? !titanId.equals(appInfo.titanId) : appInfo.titanId != null)
            return false;
        if (appVersion != null ? !appVersion.equals(appInfo.appVersion) : appInfo.appVersion != null)
            return false;
        if (userAgent != null ? !userAgent.equals(appInfo.userAgent) : appInfo.userAgent != null)
            return false;
        if (channel != null ? !channel.equals(appInfo.channel) : appInfo.channel != null)
            return false;
        if (manufacurer != null ? !manufacurer.equals(appInfo.manufacurer) : appInfo.manufacurer != null)
            return false;
        if (model != null ? !model.equals(appInfo.model) : appInfo.model != null) return false;
        if (osVersion != null ? !osVersion.equals(appInfo.osVersion) : appInfo.osVersion != null)
            return false;
        if (uid != null ? !uid.equals(appInfo.uid) : appInfo.uid != null) return false;
        if (accessToken != null ? !accessToken.equals(appInfo.accessToken) : appInfo.accessToken != null)
            return false;
        if (rom != null ? !rom.equals(appInfo.rom) : appInfo.rom != null) return false;
        if (brand != null ? !brand.equals(appInfo.brand) : appInfo.brand != null) return false;
        if (cpuArch != null ? !cpuArch.equals(appInfo.cpuArch) : appInfo.cpuArch != null) return false;
        if (!isCommonPayloadEqual(commonPayload, appInfo.commonPayload)) return false;
        return customPayload != null ? customPayload.equals(appInfo.customPayload) : appInfo.customPayload == null;
    }

    /**
     * Folds every field in with the usual multiply-by-31 step, counting null as 0 and repackage as
     * 1 or 0; int overflow wraps silently. Example: if only titanId is set, to a string whose hash
     * is h, each of the sixteen later steps multiplies by 31, so the result is h times 31 to the
     * sixteenth, wrapped to int.
     */
    @Override
    public int hashCode() {
        int result = titanId != null ? titanId.hashCode() : 0;
        result = 31 * result + (appVersion != null ? appVersion.hashCode() : 0);
        result = 31 * result + (userAgent != null ? userAgent.hashCode() : 0);
        result = 31 * result + os;
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + (manufacurer != null ? manufacurer.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + netType;
        result = 31 * result + (osVersion != null ? osVersion.hashCode() : 0);
        result = 31 * result + (repackage ? 1 : 0);
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        result = 31 * result + (accessToken != null ? accessToken.hashCode() : 0);
        result = 31 * result + (customPayload != null ? customPayload.hashCode() : 0);
        result = 31 * result + (commonPayload != null ? commonPayload.hashCode() : 0);
        result = 31 * result + (rom != null ? rom.hashCode() : 0);
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        result = 31 * result + (cpuArch != null ? cpuArch.hashCode() : 0);
        return result;
    }

    /**
     * Prints every field, with both maps rendered by HashMap.toString, in an order that differs
     * from the declaration order.
     */
    @Override
    public String toString() {
        return "TitanAppInfo{" +
                "titanId='" + titanId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", os=" + os +
                ", channel='" + channel + '\'' +
                ", manufacurer='" + manufacurer + '\'' +
                ", model='" + model + '\'' +
                ", netType=" + netType +
                ", osVersion='" + osVersion + '\'' +
                ", repackage=" + repackage +
                ", uid='" + uid + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", cpuArch='" + cpuArch + '\'' +
                ", rom='" + rom + '\'' +
                ", brand='" + brand + '\'' +
                ", customPayload=" + customPayload +
                ", commonPayload=" + commonPayload +
                '}';
    }
}
