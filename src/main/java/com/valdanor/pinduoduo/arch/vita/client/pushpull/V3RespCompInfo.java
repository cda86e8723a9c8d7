/*
 * Describes a component as sent by the server, with base fields plus a list of release records; it
 * is Gson- and Parcel-serializable. updateRemoteInfo merges a pushed PushRemoteComponentInfo for
 * the same id into it. The base fields are copied, and then the status-2 records or status-1
 * records are replaced depending on the pushed status. buildGrayCompInfo and buildReleaseCompInfo
 * go the other way, combining the base fields with the first record of status 1 or 2. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class V3RespCompInfo implements Serializable, Parcelable {
    @NonNull
    @SerializedName("cpnt_id")
    public String compId = "";
    @SerializedName("auto_upgrade")
    public boolean autoUpgrade = true;
    @SerializedName("background_download")
    public boolean backgroundDownload = false;
    @SerializedName("cpnt_sort")
    public int sort;
    @SerializedName("sort_seq")
    public int sortSeq;
    @Nullable
    @SerializedName("type")
    public String type;
    @NonNull
    @SerializedName("mcm_group_en_name")
    public String mcmGroupEnName = "";
    @Nullable
    @SerializedName("dir_name")
    public String dirName;
    @Nullable
    @SerializedName("private_properties")
    public String privateProperties;
    @Nullable
    @SerializedName("basic_info_md5")
    public String basicInfoMd5;
    @NonNull
    @SerializedName("release_list")
    public List<V3CompRecord> recordList = new ArrayList<>();
    @NonNull
    @SerializedName("tags")
    public List<String> tags = new ArrayList<>();


    /**
     * Joins base fields with one record's fields. operation is fixed to 1, and the tags list is
     * shared by reference. releaseStatus is not copied, so callers set it. assembleV3Info runs
     * last, after every field it could read is filled.
     */
    @NonNull
    private PushRemoteComponentInfo buildRemoteInfo(V3CompRecord v3Record) {
        PushRemoteComponentInfo info = new PushRemoteComponentInfo();
        info.uniqueName = compId;
        info.autoUpgrade = autoUpgrade;
        info.backgroundDownload = backgroundDownload;
        info.sort = sort;
        info.sortSeq = sortSeq;
        info.type = type;
        info.dirName = dirName;
        info.mcmGroupEnName = mcmGroupEnName;
        info.privateProperties = privateProperties;
        info.securityLevel = v3Record.securityLevel;
        info.version = v3Record.version;
        info.buildNumber = v3Record.buildNumber;
        info.securityKey = v3Record.securityKey;
        info.deployId = v3Record.deployId;
        info.releaseStage = v3Record.releaseStage;
        info.operation = 1;
        info.tags = tags;
        info.assembleV3Info();
        return info;
    }

    /**
     * Copies everything except the record list. basicInfoMd5 is taken here but buildRemoteInfo
     * does not copy it back, and tags ends up sharing the pushed info's list.
     */
    private void updateBaseInfo(@NonNull PushRemoteComponentInfo remoteComponentInfo) {
        autoUpgrade = remoteComponentInfo.autoUpgrade;
        backgroundDownload = remoteComponentInfo.backgroundDownload;
        this.compId = remoteComponentInfo.uniqueName;
        sort = remoteComponentInfo.sort;
        this.sortSeq = remoteComponentInfo.sortSeq;
        this.type = remoteComponentInfo.type;
        this.mcmGroupEnName = remoteComponentInfo.mcmGroupEnName;
        this.privateProperties = remoteComponentInfo.privateProperties;
        this.dirName = remoteComponentInfo.dirName;
        this.basicInfoMd5 = remoteComponentInfo.basicInfoMd5;
        this.tags = remoteComponentInfo.tags;
    }

    /**
     * Drops every status-1 record, then appends the pushed one as status 1 unless a status-2
     * record has the same version. Example: [2:1.0.0, 1:1.1.0] plus a gray 1.2.0 becomes [2:1.0.0,
     * 1:1.2.0], while a gray 1.0.0 leaves just [2:1.0.0].
     */
    private void updateGrayRemoteInfo(PushRemoteComponentInfo remoteComponentInfo) {
        // A gray record is only added when no released record already has this version
        boolean shouldAdd = true;
        Iterator<V3CompRecord> iterator = this.recordList.iterator();
        while (iterator.hasNext()) {
            V3CompRecord record = iterator.next();
            if (record.releaseStatus == 1) {
                iterator.remove();
            }
            if (record.releaseStatus == 2
                    && TextUtils.equals(record.version, remoteComponentInfo.version)) {
                shouldAdd = false;
            }
        }
        if (shouldAdd) {
            V3CompRecord grayRecord = new V3CompRecord(remoteComponentInfo);
            // Forced to 1 because updateRemoteInfo routes every status other than 2 here, and the
            // copy constructor took the pushed status as is.
            grayRecord.releaseStatus = 1;
            this.recordList.add(grayRecord);
        }
    }

    /**
     * Drops every status-2 record and any status-1 record with the pushed version, then appends
     * the pushed one as status 2. Example: [2:1.0.0, 1:1.1.0] plus a release 1.1.0 becomes
     * [2:1.1.0], while a release 1.2.0 gives [1:1.1.0, 2:1.2.0].
     */
    private void updateReleaseRemoteInfo(@NonNull PushRemoteComponentInfo remoteComponentInfo) {
        Iterator<V3CompRecord> iterator = this.recordList.iterator();
        while (iterator.hasNext()) {
            V3CompRecord record = iterator.next();
            if (record.releaseStatus == 2) {
                iterator.remove();
            }
            if (record.releaseStatus == 1 &&
                    TextUtils.equals(remoteComponentInfo.version, record.version)) {
                iterator.remove();
            }
        }
        V3CompRecord rcRecord = new V3CompRecord(remoteComponentInfo);
        rcRecord.releaseStatus = 2;
        this.recordList.add(rcRecord);
    }

    public V3RespCompInfo() {

    }

    /**
     * The single record keeps the pushed info's releaseStatus unchanged.
     */
    public V3RespCompInfo(PushRemoteComponentInfo info) {
        updateBaseInfo(info);
        this.recordList = new ArrayList<>();
        this.recordList.add(new V3CompRecord(info));
    }


    /**
     * Uses the first status-1 record only; returns null when there is none.
     */
    @Nullable
    public PushRemoteComponentInfo buildGrayCompInfo() {
        for (V3CompRecord v3Record : recordList) {
            if (v3Record.releaseStatus == 1) {
                PushRemoteComponentInfo remoteComponentInfo = buildRemoteInfo(v3Record);
                remoteComponentInfo.releaseStatus = 1;
                return remoteComponentInfo;
            }
        }
        return null;
    }

    /**
     * Uses the first status-2 record only; returns null when there is none.
     */
    @Nullable
    public PushRemoteComponentInfo buildReleaseCompInfo() {
        for (V3CompRecord v3Record : recordList) {
            if (v3Record.releaseStatus == 2) {
                PushRemoteComponentInfo remoteComponentInfo = buildRemoteInfo(v3Record);
                remoteComponentInfo.releaseStatus = 2;
                return remoteComponentInfo;
            }
        }
        return null;
    }

    @Nullable
    public String getGrayVersion() {
        for (V3CompRecord v3Record : recordList) {
            if (v3Record.releaseStatus == 1) {
                return v3Record.version;
            }
        }
        return null;
    }

    @Nullable
    public String getReleaseVersion() {
        for (V3CompRecord v3Record : recordList) {
            if (v3Record.releaseStatus == 2) {
                return v3Record.version;
            }
        }
        return null;
    }

    /**
     * With a null or empty version, any record counts as new. Otherwise it is true when some
     * record's version is larger per VersionUtils; an empty list gives false. Example: records
     * [1.0.0, 1.2.0] against "1.1.0" gives true through 1.2.0.
     */
    public boolean hasNewVersion(@Nullable String version) {
        if (TextUtils.isEmpty(version) && recordList.size() != 0) {
            return true;
        }
        for (V3CompRecord record : recordList) {
            if (VersionUtils.leftLargerRightVersion(record.version, version)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one record's min and max app versions pass VersionUtils.isHitAppVersion; an
     * empty list gives false.
     */
    public boolean isValid() {
        for (V3CompRecord record : recordList) {
            if (VersionUtils.isHitAppVersion(record.minVersion, record.maxVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A push for another component id is ignored. Status 2 takes the release path, and any other
     * value takes the gray path.
     */
    public void updateRemoteInfo(@NonNull PushRemoteComponentInfo remoteComponentInfo) {
        if (!TextUtils.equals(remoteComponentInfo.uniqueName, this.compId)) {
            return;
        }
        updateBaseInfo(remoteComponentInfo);
        if (remoteComponentInfo.releaseStatus == 2) {
            updateReleaseRemoteInfo(remoteComponentInfo);
        } else {
            updateGrayRemoteInfo(remoteComponentInfo);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the Parcel contract; the Parcel constructor reads the same sequence.
        dest.writeString(this.compId);
        dest.writeByte(this.autoUpgrade ? (byte) 1 : (byte) 0);
        dest.writeByte(this.backgroundDownload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sort);
        dest.writeInt(this.sortSeq);
        dest.writeString(this.type);
        dest.writeString(this.dirName);
        dest.writeString(this.mcmGroupEnName);
        dest.writeString(this.privateProperties);
        dest.writeString(this.basicInfoMd5);
        // Each record is written by V3CompRecord.writeToParcel and read back with its CREATOR.
        dest.writeTypedList(this.recordList);
        dest.writeStringList(this.tags);
    }

    public V3RespCompInfo(Parcel in) {
        this.compId = in.readString();
        this.autoUpgrade = in.readByte() != 0;
        this.backgroundDownload = in.readByte() != 0;
        this.sort = in.readInt();
        this.sortSeq = in.readInt();
        this.type = in.readString();
        this.dirName = in.readString();
        this.mcmGroupEnName = in.readString();
        this.privateProperties = in.readString();
        this.basicInfoMd5 = in.readString();
        // Lists are rebuilt from the parcel, so the new object shares none of the sender's lists.
        this.recordList = in.createTypedArrayList(V3CompRecord.CREATOR);
        this.tags = in.createStringArrayList();
    }

    public static final Parcelable.Creator<V3RespCompInfo> CREATOR = new Parcelable.Creator<V3RespCompInfo>() {
        @Override
        public V3RespCompInfo createFromParcel(Parcel source) {
            return new V3RespCompInfo(source);
        }

        @Override
        public V3RespCompInfo[] newArray(int size) {
            return new V3RespCompInfo[size];
        }
    };


    /**
     * One release entry of a component. A status of 2 is treated as release and 1 as gray by the
     * enclosing class.
     */
    public static class V3CompRecord implements Serializable, Parcelable {
        @SerializedName("release_status")
        public int releaseStatus = 2;

        @Nullable
        @SerializedName("version")
        public String version;

        @SerializedName("release_stage")
        public int releaseStage;

        @Nullable
        @SerializedName("build_no")
        public String buildNumber;

        @SerializedName("deploy_id")
        public long deployId;

        @Nullable
        @SerializedName("security_key")
        public String securityKey;

        @SerializedName("security_level")
        public int securityLevel;

        @NonNull
        @SerializedName("min_app_version")
        public String minVersion = "-\u221e";

        @NonNull
        @SerializedName("max_app_version")
        public String maxVersion = "+\u221e";

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here differs from field declaration order, and the Parcel constructor must
            // follow it exactly.
            dest.writeString(this.version);
            dest.writeString(this.buildNumber);
            dest.writeString(this.securityKey);
            dest.writeLong(this.deployId);
            dest.writeInt(this.releaseStage);
            dest.writeInt(this.releaseStatus);
            dest.writeInt(this.securityLevel);
            dest.writeString(this.maxVersion);
            dest.writeString(this.minVersion);
        }

        public V3CompRecord() {
        }

        /**
         * Copies the pushed info's version bounds, which replace both default markers.
         */
        public V3CompRecord(@NonNull PushRemoteComponentInfo info) {
            version = info.version;
            releaseStage = info.releaseStage;
            buildNumber = info.buildNumber;
            deployId = info.deployId;
            securityKey = info.securityKey;
            securityLevel = info.securityLevel;
            releaseStatus = info.releaseStatus;
            maxVersion = info.maxVersion;
            minVersion = info.minVersion;
        }

        public V3CompRecord(Parcel in) {
            // Same order as writeToParcel
            this.version = in.readString();
            this.buildNumber = in.readString();
            this.securityKey = in.readString();
            this.deployId = in.readLong();
            this.releaseStage = in.readInt();
            this.releaseStatus = in.readInt();
            this.securityLevel = in.readInt();
            this.maxVersion = in.readString();
            this.minVersion = in.readString();
        }

        public static final Creator<V3CompRecord> CREATOR = new Creator<V3CompRecord>() {
            @Override
            public V3CompRecord createFromParcel(Parcel source) {
                return new V3CompRecord(source);
            }

            @Override
            public V3CompRecord[] newArray(int size) {
                return new V3CompRecord[size];
            }
        };
    }
}
