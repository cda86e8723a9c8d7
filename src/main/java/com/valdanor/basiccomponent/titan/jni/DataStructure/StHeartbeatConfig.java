/*
 * Holds foreground and background heartbeat intervals as two ints and passes them through an
 * Android Parcel.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class StHeartbeatConfig implements Parcelable {
    public int fgInterval;
    public int bgInterval;

    public StHeartbeatConfig(int fgInterval, int bgInterval) {
        this.fgInterval = fgInterval;
        this.bgInterval = bgInterval;
    }

    @Override
    public String toString() {
        return "StHeartbeatConfig{" +
                "fgInterval=" + fgInterval +
                ", bgInterval=" + bgInterval +
                '}';
    }

    /**
     * Reads fgInterval then bgInterval, matching writeToParcel; because both are ints, swapping
     * the order on one side would silently swap the two intervals instead of failing.
     */
    public StHeartbeatConfig(Parcel in) {
        fgInterval = in.readInt();
        bgInterval = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fgInterval);
        dest.writeInt(bgInterval);
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<StHeartbeatConfig> CREATOR = new Creator<StHeartbeatConfig>() {
        @Override
        public StHeartbeatConfig createFromParcel(Parcel in) {
            return new StHeartbeatConfig(in);
        }

        @Override
        public StHeartbeatConfig[] newArray(int size) {
            return new StHeartbeatConfig[size];
        }
    };
}
