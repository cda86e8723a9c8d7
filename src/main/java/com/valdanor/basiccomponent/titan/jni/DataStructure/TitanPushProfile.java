/*
 * Holds counters, sizes, two strings, a list of per-group detail items and an int-keyed map of
 * TitanPushBizList, all filled by Gson from JSON. The class has no constructor of its own, so Gson
 * can use the implicit no-arg one. That keeps the field initializers in place for any key missing
 * from the JSON. Two enums list command and error kinds by position.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class TitanPushProfile {
    @SerializedName("cmd")
    public int cmd;
    @SerializedName("err")
    public int err;
    @SerializedName("raw_size")
    public int rawSize = 0;
    @SerializedName("msg_count")
    public int msgCount = 0;
    @SerializedName("uid_count")
    public int uidCount = 0;
    @SerializedName("titanid_count")
    public int titanIdCount = 0;
    @SerializedName("ack_meta_info")
    public String ackMetaInfo;
    @SerializedName("meta_info")
    public String metaInfo;
    @SerializedName("cost_time")
    public long costTime = 0;
    @SerializedName("group_detail_list")
    @Nullable
    public ArrayList<TitanPushGroupDetailItem> groupDetailList = null;
    @SerializedName("biz_type")
    public int bizType = 0;
    /**
     * Keyed by Integer. Gson converts the JSON object's string keys to integers while reading, so
     * a non-numeric key makes deserialization fail.
     */
    @SerializedName("biz_map")
    @Nullable
    public HashMap<Integer, TitanPushBizList> bizMap = null;

    /**
     * Prints every field, rendering the nested list and the map through their own toString.
     */
    @Override
    public String toString() {
        return "TitanPushProfile{" +
                "cmd=" + cmd +
                ", err=" + err +
                ", rawSize=" + rawSize +
                ", msgCount=" + msgCount +
                ", uidCount=" + uidCount +
                ", titanIdCount=" + titanIdCount +
                ", groupDetailList=" + groupDetailList +
                ", bizType=" + bizType +
                ", metaInfo='" + metaInfo + '\'' +
                ", ackMetaInfo='" + ackMetaInfo + '\'' +
                ", bizMap=" + bizMap +
                ", costTime=" + costTime +
                '}';
    }

    /**
     * A static nested class with an explicit no-arg constructor, which Gson instantiates before
     * setting fields from the matching JSON keys.
     */
    @Keep
    public static class TitanPushGroupDetailItem {
        @SerializedName("push_type")
        public int pushType;
        @SerializedName("group")
        public int group;
        @SerializedName("force_update")
        public boolean forceUpdate;
        @SerializedName("msg_count")
        public int msgCount;
        @SerializedName("local_offset")
        public long localOffset;
        @SerializedName("min_offset")
        public long minOffset;
        @SerializedName("duplicate_count")
        public int duplicateCount;
        @SerializedName("skip_count")
        public int skipCount;
        @SerializedName("expire_count")
        public int expireCount;

        public TitanPushGroupDetailItem() {
        }

        @Override
        public String toString() {
            return "TitanPushGroupDetailItem{" +
                    "pushType=" + pushType +
                    ", group=" + group +
                    ", forceUpdate=" + forceUpdate +
                    ", msgCount=" + msgCount +
                    ", localOffset=" + localOffset +
                    ", minOffset=" + minOffset +
                    ", duplicateCount=" + duplicateCount +
                    ", skipCount=" + skipCount +
                    ", expireCount=" + expireCount +
                    '}';
        }
    }

    @Keep
    public enum ETitanPushProfileCmdType {
        kPpctUnknown,
        kPpctNtfData,
        kPpctSyncResp,
        kPpctNtfLite,
        kPpctNotify,
        kPpctInnerNtf,
    }

    @Keep
    public enum ETitanPushProfileErrCode {
        kPpecOk,
        kPpecPbFail,
        kPpecDuplicate,
        kPpecSkip,
        kPpecDupAndSkip,
        kPpecErrTarget,
        kPpecEmpty,
        kPpecUncompressFail,
        kPpecDecodeFail,
        kPpecAppConfirmFail,
        kPpecBuf2RespError,
        kPpecBodyPbFail,
        kPpecSubPbFail,
    }
}
