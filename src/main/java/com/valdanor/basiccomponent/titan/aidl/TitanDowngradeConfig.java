/*
 * Carries downgrade settings across a Binder call as a Parcelable: one flag for the whole session
 * and an optional map from task id to a per-task flag. writeToParcel and the Parcel constructor
 * reached through CREATOR must keep the same field order. The flag goes first as one byte,
 * followed by the map as a serialized object.
 */
package com.valdanor.basiccomponent.titan.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public class TitanDowngradeConfig implements Parcelable
{
    /**
     * 会话整体降级配置
     */
    public boolean isSessionDowngrade;
    /**
     * Key为taskid，
     * value代表是否降级
     */
    @Nullable
    public HashMap<String, Boolean> taskDowngradeConfig;

    @Override
    @NonNull
    public String toString()
    {
        return "TitanDowngradeConfig{" +
                "isSessionDowngrade=" + isSessionDowngrade +
                ", taskDowngradeConfig=" + taskDowngradeConfig +
                '}';
    }

    public TitanDowngradeConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        // The flag is written as 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isSessionDowngrade ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.taskDowngradeConfig);
    }

    public static final Creator<TitanDowngradeConfig> CREATOR =
            new Creator<TitanDowngradeConfig>()
            {
                @Override
                public TitanDowngradeConfig createFromParcel(Parcel source)
                {
                    return new TitanDowngradeConfig(source);
                }

                @Override
                public TitanDowngradeConfig[] newArray(int size)
                {
                    return new TitanDowngradeConfig[size];
                }
            };

    public TitanDowngradeConfig(@NonNull Parcel source)
    {
        this.isSessionDowngrade = source.readByte() != 0;
        // readSerializable returns an untyped object, so this cast to a String-to-Boolean map is
        // unchecked and depends on writeToParcel having written the map second.
        this.taskDowngradeConfig = (HashMap<String, Boolean>) source.readSerializable();
    }
}
