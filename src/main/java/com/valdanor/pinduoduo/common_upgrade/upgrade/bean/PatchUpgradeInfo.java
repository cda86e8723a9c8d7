/*
 * Gson-mapped record of a patch upgrade that adds patch fields to those inherited from
 * BaseUpgradeInfo. Each field is filled from the JSON key in its @SerializedName, which is not
 * always the Java name. toString prints the inherited md5, size, url, version, buildNo and
 * serverTime with the patch fields, so one log line shows the whole record.
 */
package com.valdanor.pinduoduo.common_upgrade.upgrade.bean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatchUpgradeInfo extends BaseUpgradeInfo implements Serializable {

    /**
     * Constants for the two applyProcess values.
     */
    public static final int ALLPY_ALL_PROCESS = 0;
    public static final int ALLPY_MAIN_PROCESS = 1;

    @SerializedName("patch_version")
    public long patchVersion;
    /**
     * Read from the JSON key rollback, so search by that key, not the field name, when tracing
     * server data.
     */
    @SerializedName("rollback")
    public boolean clearFlag;
    @SerializedName("trigger")
    public int trigger;
    @SerializedName("type")
    public int type;
    /**
     * commit id
     */
    @SerializedName("commit_id")
    public String commitId;
    @SerializedName("internal_no")
    public String internalNo;
    /**
     * apply patch by process : 0-all 1-main
     */
    @SerializedName("apply_process")
    public int applyProcess;
    @SerializedName("isDebug")
    public boolean isDebug = false;
    /**
     * release note
     */
    @SerializedName("release_note")
    @Nullable
    public String releaseNote;

    @Override
    public String toString() {
        // Inherited and own fields are joined in a fixed order; a null commitId, internalNo or
        // releaseNote prints as 'null'.
        return "PatchUpgradeInfo{" +
                "md5='" + md5 + '\'' +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", buildNo=" + buildNo +
                ", serverTime=" + serverTime +
                ", patchVersion=" + patchVersion +
                ", clearFlag=" + clearFlag +
                ", trigger=" + trigger +
                ", type=" + type +
                ", commitId='" + commitId + '\'' +
                ", internalNo='" + internalNo + '\'' +
                ", applyProcess=" + applyProcess +
                ", releaseNote='" + releaseNote + '\'' +
                ", isDebug='" + isDebug + '\'' +
                '}';
    }

}
