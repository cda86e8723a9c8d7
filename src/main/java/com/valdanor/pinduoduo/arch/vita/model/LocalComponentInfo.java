/*
 * Serializable record of an installed component, read and written through Gson with the
 * @SerializedName keys and kept through code shrinking by @Keep. fromVitaComponent builds one from
 * an IVitaComponent and marks it as automatically upgraded. The MD5 of the unique name is computed
 * there, or lazily by getCompIdMd5 when a record lacks it. Identity rests on uniqueName alone:
 * equals and hashCode ignore version and every other field.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class LocalComponentInfo implements Serializable {
    public static final int COMP_META_INFO_VERSION = 1;
    /**
     * A fixed serialVersionUID keeps Java-serialized records readable across compatible field
     * changes.
     */
    private static final long serialVersionUID = -9183556590188529807L;

    @SerializedName("uniqueName")
    public String uniqueName;

    @SerializedName("compIdMd5")
    private String compIdMd5;

    @SerializedName("dirName")
    public String dirName;

    @SerializedName("version")
    public String version;

    @SerializedName("type")
    public String type;

    @SerializedName("build_no")
    public String buildNumber;

    @SerializedName("install_time")
    private long installTime;

    public String privateProperties;

    @SerializedName("dir_schemas")
    public @Nullable List<String> schemas;

    //更新方式标记，具体见 UPGRADE_TYPE_AUTO、UPGRADE_TYPE_MANUAL、UPGRADE_TYPE_UNKNOWN描述
    @SerializedName("upgrade_type")
    public int upgradeType = UPGRADE_TYPE_UNKNOWN;

    @SerializedName("mcm_group_en_name")
    public String mcmGroupEnName = "";

    @SerializedName("tags")
    public @NonNull List<String> tags = new ArrayList<>();

    public boolean isFileSeparatePatching = false;

    public boolean isUsedFileSeparatePatch = false;
    /**
     * 组件更新类型，自动更新、手动更新等
     */
    public static final int UPGRADE_TYPE_AUTO = 1;
    public static final int UPGRADE_TYPE_MANUAL = 0;
    public static final int UPGRADE_TYPE_UNKNOWN = -1;

    /**
     * Copies only name, hash, directory, version, type and build number; installTime stays 0,
     * schemas null and tags empty.
     */
    public static LocalComponentInfo fromVitaComponent(@NonNull IVitaComponent component) {
        var info = new LocalComponentInfo();
        info.uniqueName = component.uniqueName();
        info.compIdMd5 = CommandCommands.md5(component.uniqueName());
        info.dirName = component.dirName();
        info.version = component.version();
        info.type = component.type();
        info.buildNumber = component.buildNumber();
        info.upgradeType = UPGRADE_TYPE_AUTO;
        return info;
    }

    @NonNull
    public String getCompId() {
        // The component id is the uniqueName value itself.
        return uniqueName;
    }

    public String getCompIdMd5() {
        // When no hash is stored, it is computed from the id and cached in the field, so later
        // calls reuse it.
        if (CommandCommands.isEmpty(compIdMd5)) {
            compIdMd5 = CommandCommands.md5(getCompId());
        }
        return compIdMd5;
    }

    @NonNull
    public String getCompVersion() {
        return version;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalComponentInfo info = (LocalComponentInfo) o;
        // Compares only uniqueName, so records printing as "a:1.0" and "a:2.0" are equal.
        return Objects.equals(uniqueName, info.uniqueName);
    }

    @Override
    public int hashCode() {
        // Hashes only uniqueName, and falls back to the identity hash when it is null.
        return uniqueName != null ? uniqueName.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {
        // Prints uniqueName and version joined by a colon, for example "a:1.0".
        return uniqueName + ":" + version;
    }
}
