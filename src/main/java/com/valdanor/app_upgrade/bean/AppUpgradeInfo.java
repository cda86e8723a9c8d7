package com.valdanor.app_upgrade.bean;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.common_upgrade.upgrade.bean.BaseUpgradeInfo;

/**
 * An app upgrade as the server offers it. silence is "Never", "Wifi" or "Always"; upgradeType is
 * "Manual", "Normal" or "Force"; alertPeriod is the least number of minutes between two alerts, or
 * negative for none.
 */
public class AppUpgradeInfo extends BaseUpgradeInfo {

    @SerializedName("upgrade_internal_no")
    public long upgradeInternalNo;

    @SerializedName("silence")
    public String silence;

    @SerializedName("upgrade_type")
    public String upgradeType;

    @SerializedName("upgrade_sub_type")
    public String upgradeSubType;

    @SerializedName("alert_period")
    public int alertPeriod;

    @SerializedName("show_type")
    public String showType;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("ok_text")
    public String okText;

    /**
     * Downloaded in the background before the user is asked.
     */
    public boolean isSilence() {
        // A null silence counts as "Never". Any other value, case ignored, means a background
        // download, and that includes "Wifi" and unknown values.
        return silence != null && !"Never".equalsIgnoreCase(silence);
    }

    /**
     * Found by the user's own check rather than by the app.
     */
    public boolean isManual() {
        // A null or unknown upgradeType is not manual.
        return "Manual".equalsIgnoreCase(upgradeType);
    }

    @Override
    public String toString() {
        // title, content and okText are left out of this text.
        return "AppUpgradeInfo{version='" + version + "', buildNo=" + buildNo + ", upgradeInternalNo="
                + upgradeInternalNo + ", silence='" + silence + "', upgradeType='" + upgradeType
                + "', alertPeriod=" + alertPeriod + ", url='" + url + "', md5='" + md5 + "'}";
    }
}
