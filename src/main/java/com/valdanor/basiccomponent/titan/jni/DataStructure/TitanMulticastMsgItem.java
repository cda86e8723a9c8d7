/*
 * Holds one string payload with a long offset. Gson maps it to JSON keys, and it crosses processes
 * as a Parcelable. It is the element type that TitanMulticastMsg writes and reads as a typed list.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TitanMulticastMsgItem implements Parcelable {
    @SerializedName("payload")
    public String payload;
    @SerializedName("offset")
    public long offset;

    public TitanMulticastMsgItem(String payload, long offset) {
        this.payload = payload;
        this.offset = offset;
    }

    public long getOffset() {
        return this.offset;
    }

    public String getPayload() {
        return this.payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "TitanMulticastMsgItem{" +
                "payload='" + payload + '\'' +
                ", offset=" + offset +
                '}';
    }

    /**
     * The field order must mirror writeToParcel, the string first and then the long, since Parcel
     * reads are positional.
     */
    public TitanMulticastMsgItem(Parcel in) {
        payload = in.readString();
        offset = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payload);
        dest.writeLong(offset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * TitanMulticastMsg passes this creator to createTypedArrayList to rebuild each list element.
     */
    public static final Creator<TitanMulticastMsgItem> CREATOR =
            new Creator<TitanMulticastMsgItem>() {
                @Override
                public TitanMulticastMsgItem createFromParcel(Parcel in) {
                    return new TitanMulticastMsgItem(in);
                }

                @Override
                public TitanMulticastMsgItem[] newArray(int size) {
                    return new TitanMulticastMsgItem[size];
                }
            };
}
