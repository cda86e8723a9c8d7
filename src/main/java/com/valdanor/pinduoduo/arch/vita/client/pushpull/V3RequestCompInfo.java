/*
 * Gson-serialized request entry naming a component the client already holds, with its id,
 * basic-info md5 and release records. It is built from a V3RespCompInfo by copying the id and md5
 * and converting each V3CompRecord into a ReleaseRecord. That conversion keeps status, version,
 * build number and the min and max app versions, but not stage, deploy id or the security fields.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class V3RequestCompInfo implements Serializable {
    @Nullable
    @SerializedName("cpnt_id")
    public String compId;
    @SerializedName("release_list")
    @NonNull
    public List<ReleaseRecord> recordList = new ArrayList<>();
    @Nullable
    @SerializedName("basic_info_md5")
    public String basicInfoMd5;

    /**
     * A fresh list is always created, so the request's records never share a list with the
     * response. Each record is copied field by field.
     */
    public static V3RequestCompInfo fromV3CompInfo(V3RespCompInfo info) {
        V3RequestCompInfo reqCompInfo = new V3RequestCompInfo();
        reqCompInfo.compId = info.compId;
        reqCompInfo.basicInfoMd5 = info.basicInfoMd5;
        reqCompInfo.recordList = new ArrayList<>();
        for (V3RespCompInfo.V3CompRecord v3Record : info.recordList) {
            reqCompInfo.recordList.add(new ReleaseRecord(v3Record));
        }
        return reqCompInfo;
    }

    @Nullable
    public String getCompId() {
        return compId;
    }

    /**
     * Returns the version of the first record with status 2, or "0.0.0" when the list is empty or
     * has none. For example, records [status 1 at 1.1.0, status 2 at 1.0.0] give "1.0.0".
     */
    @Nullable
    public String getDefaultVersion() {
        if (!CommandCommands.isEmpty(recordList)) {
            for (ReleaseRecord record : recordList) {
                if (record.releaseStatus == 2) {
                    return record.version;
                }
            }
        }
        return "0.0.0";
    }

    /**
     * One request entry per response entry, in the same order; an empty input gives an empty list.
     */
    public static List<V3RequestCompInfo> fromV3CompInfo(@NonNull List<V3RespCompInfo> v3CompList) {
        ArrayList<V3RequestCompInfo> reqCompList = new ArrayList<>();
        for (V3RespCompInfo info : v3CompList) {
            reqCompList.add(fromV3CompInfo(info));
        }
        return reqCompList;
    }


    public static class ReleaseRecord implements Serializable {


        @SerializedName("release_status")
        public int releaseStatus = 2;

        @Nullable
        @SerializedName("build_no")
        public String buildNum;

        @Nullable
        @SerializedName("version")
        public String version;

        @SerializedName("min_app_version")
        @Nullable
        public String minVersion = "-\u221e";

        @SerializedName("max_app_version")
        @Nullable
        public String maxVersion = "+\u221e";

        public ReleaseRecord() {

        }

        /**
         * Overwrites every default, including both version bounds, with the record's values.
         */
        public ReleaseRecord(@NonNull V3RespCompInfo.V3CompRecord v3Record) {
            this.releaseStatus = v3Record.releaseStatus;
            this.version = v3Record.version;
            this.buildNum = v3Record.buildNumber;
            this.minVersion = v3Record.minVersion;
            this.maxVersion = v3Record.maxVersion;
        }
    }
}
