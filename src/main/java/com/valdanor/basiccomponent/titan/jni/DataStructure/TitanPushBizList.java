/*
 * Wraps a possibly null list of TitanPushBizInfo so that Gson can map it under push_biz_infos_list
 * and it can be parceled as one object. The list is the only state. writeToParcel hands each
 * element to TitanPushBizInfo.writeToParcel, and the Parcel constructor rebuilds them through
 * TitanPushBizInfo.CREATOR.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class TitanPushBizList implements Parcelable {
    @SerializedName("push_biz_infos_list")
    @Nullable
    public ArrayList<TitanPushBizInfo> pushBizInfosList;

    /**
     * Keeps the caller's list reference as given, without copying it.
     */
    public TitanPushBizList(@Nullable ArrayList<TitanPushBizInfo> pushBizInfosList) {
        this.pushBizInfosList = pushBizInfosList;
    }

    @Nullable
    public ArrayList<TitanPushBizInfo> getPushBizInfosList() {
        return pushBizInfosList;
    }

    @Override
    public String toString() {
        return "TitanPushBizList{" +
                "pushBizInfosList=" + pushBizInfosList +
                '}';
    }

    public TitanPushBizList(@NonNull Parcel in) {
        // A null list was written as a count of -1 and comes back as null, not empty; an empty
        // list comes back empty.
        pushBizInfosList = in.createTypedArrayList(TitanPushBizInfo.CREATOR);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeTypedList(pushBizInfosList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TitanPushBizList> CREATOR =
            new Creator<TitanPushBizList>() {
                @Override
                public TitanPushBizList createFromParcel(@NonNull Parcel in) {
                    return new TitanPushBizList(in);
                }

                @Override
                public TitanPushBizList[] newArray(int size) {
                    return new TitanPushBizList[size];
                }
            };
}
