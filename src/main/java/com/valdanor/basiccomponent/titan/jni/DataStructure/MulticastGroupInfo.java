/*
 * Identifies a multicast group by business type and group id plus a sync flag, and can cross
 * process boundaries as a Parcelable. Equality and hashing use all three fields, so the same group
 * id with a different needSync value counts as a different entry.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class MulticastGroupInfo implements Parcelable {
    public int bizType = -1;
    public String groupId;
    public boolean needSync;

    public MulticastGroupInfo(int bizType, String groupId, boolean needSync) {
        this.bizType = bizType;
        this.groupId = groupId;
        this.needSync = needSync;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance compare equal to a plain MulticastGroupInfo with the
        // same fields.
        if (!(o instanceof MulticastGroupInfo)) return false;

        MulticastGroupInfo that = (MulticastGroupInfo) o;

        if (bizType != that.bizType) return false;
        if (needSync != that.needSync) return false;
        // Two null group ids count as equal, matching the 0 that hashCode uses for a null id.
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    @Override
    public int hashCode() {
        int result = bizType;
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (needSync ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MulticastGroupInfo{" +
                "bizType=" + bizType +
                ", groupId='" + groupId + '\'' +
                ", needSync=" + needSync +
                '}';
    }

    /**
     * Must read in the order writeToParcel writes: int, string, then the flag.
     */
    public MulticastGroupInfo(Parcel in) {
        bizType = in.readInt();
        groupId = in.readString();
        // The flag is written as an int, 1 for true or 0 for false, so only 1 reads back as true.
        needSync = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bizType);
        dest.writeString(groupId);
        dest.writeInt(needSync ? 1 : 0);
    }

    public static final Creator<MulticastGroupInfo> CREATOR = new Creator<MulticastGroupInfo>() {
        @Override
        public MulticastGroupInfo createFromParcel(Parcel in) {
            return new MulticastGroupInfo(in);
        }

        @Override
        public MulticastGroupInfo[] newArray(int size) {
            return new MulticastGroupInfo[size];
        }
    };
}
