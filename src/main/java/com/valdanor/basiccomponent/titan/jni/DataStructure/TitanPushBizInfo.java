/*
 * Holds one pushed message: an id, a byte payload with its declared length, an offset, a sub type
 * and a timestamp, named for Gson and carried as a Parcelable. The Parcel constructor reads the
 * payload back according to the declared payloadLength, not the array's own size. Writers must
 * therefore keep the two in step before parceling.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@Keep
public class TitanPushBizInfo implements Parcelable {
    @SerializedName("msgid")
    public String msgId;
    @SerializedName("payloadLength")
    public int payloadLength;
    @SerializedName("payload")
    @Nullable
    public byte[] payload;
    @SerializedName("offset")
    public long offset = 0;
    @SerializedName("sub_type")
    public int subType = 0;
    @SerializedName("timestamp")
    public long timestamp = 0;

    public TitanPushBizInfo(String msgId, int payloadLength,
                            byte[] payload, long offset,
                            int subType, long timestamp) {
        this.msgId = msgId;
        this.payloadLength = payloadLength;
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

    @Nullable
    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public int getSubType() {
        return subType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Prints only whether payload is non-null, never its bytes.
        return "TitanPushBizInfo{" +
                "msgId='" + msgId + '\'' +
                "paloadLength='" + payloadLength + '\'' +
                ", payload='" + (payload != null) + '\'' +
                ", offset=" + offset +
                ", subType=" + subType +
                ", timestamp=" + timestamp +
                '}';
    }

    public TitanPushBizInfo(Parcel in) {
        msgId = in.readString();
        payloadLength = in.readInt();
        // readByteArray fills the preallocated array and needs the stored length to equal
        // payloadLength exactly, so a payloadLength of 4 requires that a 4-byte payload was
        // written.
        if (payloadLength > 0) {
            payload = new byte[payloadLength];
            in.readByteArray(payload);
        } else {
            // Zero or negative lengths become 0, and the payload is dropped even if bytes were
            // written: payloadLength 0 with a 3-byte array comes back with payload null.
            payloadLength = 0;
            // consume the array entry written by writeToParcel so later fields stay aligned
            in.createByteArray();
            payload = null;
        }
        offset = in.readLong();
        subType = in.readInt();
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeInt(payloadLength);
        // writeByteArray stores a length prefix, -1 for null, ahead of the bytes; both reader
        // branches depend on that prefix being there.
        dest.writeByteArray(payload);
        dest.writeLong(offset);
        dest.writeInt(subType);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TitanPushBizInfo> CREATOR =
            new Creator<TitanPushBizInfo>() {
                @Override
                public TitanPushBizInfo createFromParcel(Parcel in) {
                    return new TitanPushBizInfo(in);
                }

                @Override
                public TitanPushBizInfo[] newArray(int size) {
                    return new TitanPushBizInfo[size];
                }
            };
}
