/*
 * Groups a list of TitanMulticastMsgItem entries under an int and a string. Gson maps it through
 * the snake_case names, and it passes between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must use the same field order: bizType, then groupId, then the item
 * list. Each item in the list is written by its own writeToParcel.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class TitanMulticastMsg implements Parcelable {
    @SerializedName("biz_type")
    public int bizType;
    @SerializedName("group_id")
    public String groupId;
    /**
     * May be null. writeTypedList records a null list as a count of -1, and createTypedArrayList
     * turns that back into null, so null survives a parcel round trip.
     */
    @SerializedName("payload_list")
    @Nullable
    public ArrayList<TitanMulticastMsgItem> msgList;

    public TitanMulticastMsg(int bizType, String groupId, ArrayList<TitanMulticastMsgItem> items) {
        this.bizType = bizType;
        this.groupId = groupId;
        this.msgList = items;
    }

    public int getBizType() {
        return this.bizType;
    }

    public String getGroupId() {
        return this.groupId;
    }

    @Nullable
    public ArrayList<TitanMulticastMsgItem> getMsgList() {
        return this.msgList;
    }

    @Override
    public String toString() {
        return "TitanMulticastMsg{" +
                "bizType=" + this.bizType +
                ", groupId='" + this.groupId + '\'' +
                ", msgList=" +
                (this.msgList != null ? this.msgList.toString() : "null") +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes, because Parcel reads are positional;
     * changing one side without the other misreads every later field.
     */
    public TitanMulticastMsg(Parcel in) {
        this.bizType = in.readInt();
        this.groupId = in.readString();
        this.msgList = in.createTypedArrayList(TitanMulticastMsgItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bizType);
        dest.writeString(this.groupId);
        dest.writeTypedList(this.msgList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TitanMulticastMsg> CREATOR =
            new Creator<TitanMulticastMsg>() {
                @Override
                public TitanMulticastMsg createFromParcel(Parcel in) {
                    return new TitanMulticastMsg(in);
                }

                @Override
                public TitanMulticastMsg[] newArray(int size) {
                    return new TitanMulticastMsg[size];
                }
            };
}
