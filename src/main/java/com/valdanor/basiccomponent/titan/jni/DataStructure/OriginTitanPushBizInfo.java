/*
 * Carries one push message delivered for a business: message id, payload text, offset, subtype and
 * timestamp, with Gson mapping the JSON keys msgid, payload, offset, sub_type and timestamp onto
 * the fields.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class OriginTitanPushBizInfo {

    @SerializedName("msgid")
    public String msgId;

    @SerializedName("payload")
    public String payload;

    @SerializedName("offset")
    public long offset = 0L;
    @SerializedName("sub_type")
    public int subType = 0;

    @SerializedName("timestamp")
    public long timestamp = 0;

    /**
     * Sets all five fields, so the zero initializers above are replaced by the arguments.
     */
    public OriginTitanPushBizInfo(String msgId, String payload, long offset, int subType, long timestamp) {
        this.msgId = msgId;
        this.payload = payload;
        this.offset = offset;
        this.subType = subType;
        this.timestamp = timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getOffset() {
        return offset;
    }

    public String getPayload() {
        return payload;
    }

    public int getSubType() {
        return subType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints the payload in full, so a large payload makes a long log line.
        return "TitanPushBizInfo{" +
                "msgId='" + msgId + '\'' +
                ", payload='" + payload + '\'' +
                ", offset=" + offset +
                ", subType=" + subType +
                ", timestamp=" + timestamp +
                '}';
    }
}
