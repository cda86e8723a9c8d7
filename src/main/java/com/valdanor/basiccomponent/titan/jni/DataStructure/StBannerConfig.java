/*
 * Holds four integer limits for a ban rule: foreground and background times, a maximum failure
 * count and a ban interval. They move through an Android Parcel as four ints in declaration order.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class StBannerConfig implements Parcelable {
    public int fgTime;       // 前台时间
    public int bgTime;       // 后台时间
    public int failCount;     // 最大次数
    public int banInterval; // 封禁时间

    public StBannerConfig(int fgTime, int bgTime, int failCount, int banInterval) {
        this.fgTime = fgTime;
        this.bgTime = bgTime;
        this.failCount = failCount;
        this.banInterval = banInterval;
    }

    @Override
    @NonNull
    public String toString() {
        return "StBannerConfig{" +
                "fgTime=" + fgTime +
                ", bgTime=" + bgTime +
                ", failCount=" + failCount +
                ", banInterval=" + banInterval +
                '}';
    }

    /**
     * Reads fgTime, bgTime, failCount and banInterval in that order, which must match
     * writeToParcel; because all four are plain ints, swapping two writes would silently swap
     * values on the other side instead of failing.
     */
    public StBannerConfig(Parcel in) {
        fgTime = in.readInt();
        bgTime = in.readInt();
        failCount = in.readInt();
        banInterval = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fgTime);
        dest.writeInt(bgTime);
        dest.writeInt(failCount);
        dest.writeInt(banInterval);
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<StBannerConfig> CREATOR = new Creator<StBannerConfig>() {
        @Override
        public StBannerConfig createFromParcel(Parcel in) {
            return new StBannerConfig(in);
        }

        @Override
        public StBannerConfig[] newArray(int size) {
            return new StBannerConfig[size];
        }
    };
}
