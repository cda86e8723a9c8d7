/*
 * Describes one download variant of a component as an entry in the CDN check request body, with
 * Gson field names matching the wire format. Three factories fill it from a remote component for
 * the full BR, full Z7 and diff BR variants. Each factory copies the name, deploy id, build
 * number, security level and the caller's upgrade level.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.cdn;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;

import java.io.Serializable;

@Keep
public class CDNCheckCompInfo implements Serializable {

    /**
     * Codes sent as compress_type; BR is also the field's default.
     */
    public interface CompressType {
        int BR = 0;
        int ZIP = 1;
        int Z7 = 2;
    }

    @SerializedName("component_id")
    @Nullable
    public String uniqueName;

    @SerializedName("deploy_id")
    public long deployId;

    @SerializedName("build_no")
    @Nullable
    public String buildNo;

    @SerializedName("old_build_no")
    @Nullable
    public String oldBuildNo;

    @SerializedName("compress_type")
    public int compressType = CompressType.BR;

    @SerializedName("security_level")
    public int securityLevel;

    /**
     * The factories set this to 1 when zip diff is supported and to 0 otherwise.
     */
    @SerializedName("diff_algorithm")
    public int diffAlgorithm = 0;

    /**
     * Copied from the caller; CDNCheckHelper passes 0 for automatic upgrades and 1 otherwise.
     */
    @SerializedName("upgrade_level")
    public int upgradeLevel;

    @SerializedName("diff")
    public boolean diff = false;

    /**
     * The full variants leave oldBuildNo null and diff false.
     */
    @NonNull
    public static CDNCheckCompInfo buildFullBr(RemoteComponentInfo componentInfo, int upgradeLevel) {
        CDNCheckCompInfo compInfo = new CDNCheckCompInfo();
        compInfo.diff = false;
        compInfo.compressType = CompressType.BR;
        compInfo.uniqueName = componentInfo.uniqueName;
        compInfo.deployId = componentInfo.deployId;
        compInfo.buildNo = componentInfo.buildNumber;
        compInfo.diffAlgorithm = ABUtils.isSupportZipDiff() ? 1 : 0;
        compInfo.securityLevel = componentInfo.securityLevel;
        compInfo.upgradeLevel = upgradeLevel;
        return compInfo;
    }

    @NonNull
    public static CDNCheckCompInfo buildFull7z(RemoteComponentInfo componentInfo, int upgradeLevel) {
        CDNCheckCompInfo compInfo = new CDNCheckCompInfo();
        compInfo.diff = false;
        compInfo.compressType = CompressType.Z7;
        compInfo.uniqueName = componentInfo.uniqueName;
        compInfo.deployId = componentInfo.deployId;
        compInfo.buildNo = componentInfo.buildNumber;
        compInfo.diffAlgorithm = ABUtils.isSupportZipDiff() ? 1 : 0;
        compInfo.securityLevel = componentInfo.securityLevel;
        compInfo.upgradeLevel = upgradeLevel;
        return compInfo;
    }

    @NonNull
    public static CDNCheckCompInfo buildDiffBr(RemoteComponentInfo componentInfo, int upgradeLevel) {
        CDNCheckCompInfo compInfo = new CDNCheckCompInfo();
        compInfo.diff = true;
        compInfo.compressType = CompressType.BR;
        compInfo.uniqueName = componentInfo.uniqueName;
        compInfo.deployId = componentInfo.deployId;
        compInfo.buildNo = componentInfo.buildNumber;
        compInfo.diffAlgorithm = ABUtils.isSupportZipDiff() ? 1 : 0;
        compInfo.securityLevel = componentInfo.securityLevel;
        compInfo.upgradeLevel = upgradeLevel;
        // Unlike the full variants, the diff variant also records the locally installed build as
        // oldBuildNo; if there is no file manager or no local copy, it stays null.
        VitaFileManager fileManager = VitaFileManager.get();
        if (fileManager == null) {
            return compInfo;
        }
        LocalComponentInfo localComponentInfo = fileManager.getLocalComponent(compInfo.uniqueName);
        if (localComponentInfo != null) {
            compInfo.oldBuildNo = localComponentInfo.buildNumber;
        }
        return compInfo;
    }
}
