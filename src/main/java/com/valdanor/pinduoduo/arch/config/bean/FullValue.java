/*
 * Holds one config entry as Gson reads it from short JSON keys, and works out its effective value
 * on this device. getCurVal walks the conditional values in list order and returns the value of
 * the first whose Condition matches the device brand and OS version, otherwise the default.
 * meetAppVerLimit separately checks the running app version against versionLimit through
 * ConfigUtils.isVersionInRange.
 */
package com.valdanor.pinduoduo.arch.config.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.foundation.Foundation;

import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;

import java.io.Serializable;
import java.util.List;

public class FullValue implements Serializable {

    @SerializedName("g")
    public List<ConditionValue> conditionValues;

    @SerializedName("d")
    public String defVal;

    @SerializedName("v")
    public String versionLimit;

    /**
     * Set on values loaded from the built-in backup; not serialized.
     */
    public transient boolean backup;

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }

    /**
     * The first matching entry wins, so list order sets priority; a null list or no match yields
     * defVal, which may itself be null.
     */
    public String getCurVal() {
        if (conditionValues != null) {
            for (ConditionValue value : conditionValues) {
                if (value.condition.meet()) {
                    return value.val;
                }
            }
        }
        return defVal;
    }

    public boolean meetAppVerLimit() {
        String appVer = Foundation.instance().appTools().versionName();
        return ConfigUtils.isVersionInRange(appVer, versionLimit);
    }

    public static class ConditionValue implements Serializable {
        @SerializedName("g")
        public Condition condition;

        @SerializedName("v")
        public String val;
    }

    public static class Condition implements Serializable {
        @SerializedName("re")
        public String endRom;

        @SerializedName("rs")
        public String startRom;

        @SerializedName("Brand")
        public String brand;


        /**
         * An empty brand matches every device; otherwise brand is a comma-separated list compared
         * case-insensitively, so "a,B" matches a device brand "b". The split entries are compared
         * without trimming.
         */
        private boolean meetBrand() {
            if (TextUtils.isEmpty(brand)) {
                return true;
            }
            String curBrand = Foundation.instance().deviceTools().brand();

            String[] splits = brand.split(",");
            for (String split : splits) {
                if (null != split && split.equalsIgnoreCase(curBrand)) {
                    return true;
                }
            }
            return false;
        }


        /**
         * With both bounds empty any OS version matches. A missing bound becomes an open infinity,
         * and an x becomes 0 in the start and 99 in the end, so start "8.x" with no end gives
         * "[8.0:+∞]". The rewritten bounds are stored back into the fields.
         */
        private boolean meetRom() {
            if (TextUtils.isEmpty(startRom) && TextUtils.isEmpty(endRom)) {
                return true;
            }

            String curRom = Foundation.instance().deviceTools().oSVersion();
            if (startRom == null) {
                startRom = "-∞";
            }
            if (endRom == null) {
                endRom = "+∞";
            }

            startRom = startRom.replace("x", "0");
            endRom = endRom.replace("x", "99");
            String formatted = "[" + startRom + ":" + endRom + "]";
            return ConfigUtils.isVersionInRange(curRom, formatted);
        }

        public boolean meet() {
            if (!meetBrand()) {
                return false;
            }
            if (!meetRom()) {
                return false;
            }
            return true;
        }
    }
}
