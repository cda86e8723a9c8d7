/*
 * Text push message given to ITitanPushHandler implementations and passed through an Android
 * Parcel. Fields are public and mutable; the no-argument constructor leaves them at 0 and null.
 */
package com.valdanor.basiccomponent.titan.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Titan Push消息结构
 */
public class TitanPushMessage implements Parcelable {
    /**
     * 一级子类型
     */
    public int bizType;

    /**
     * 二级子类型
     */
    public int subBizType;

    /**
     * 消息id
     */
    public String msgId;

    /**
     * 消息内容
     */
    public String msgBody;


    @Override
    public String toString() {
        // Unlike the binary message, this includes the full body text, so each dispatcher log line
        // that prints the message also prints its content.
        return new StringBuilder("TitanPushMessage{")
                .append("bizType=").append(bizType)
                .append(", subBizType=").append(subBizType)
                .append(", msgId='").append(msgId).append('\'')
                .append(", msgBody='").append(msgBody).append('\'')
                .append('}').toString();
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<TitanPushMessage> CREATOR = new Creator<TitanPushMessage>() {
        @Override
        public TitanPushMessage createFromParcel(Parcel in) {
            return new TitanPushMessage(in);
        }

        @Override
        public TitanPushMessage[] newArray(int size) {
            return new TitanPushMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor. Reordering one side
        // swaps bizType with subBizType, or the two strings, on read.
        parcel.writeInt(bizType);
        parcel.writeInt(subBizType);
        parcel.writeString(msgId);
        parcel.writeString(msgBody);

    }


    public TitanPushMessage() {

    }

    public TitanPushMessage(int bizType, int subBizType, String msgId, String msgBody) {
        this.bizType = bizType;
        this.subBizType = subBizType;
        this.msgId = msgId;
        this.msgBody = msgBody;
    }

    public TitanPushMessage(Parcel in) {
        bizType = in.readInt();
        subBizType = in.readInt();
        msgId = in.readString();
        msgBody = in.readString();
    }



}
