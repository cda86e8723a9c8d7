/*
 * Describes one component as the client currently holds it: its name, version, build number,
 * private properties and business types, serialized to JSON under the same keys the remote record
 * uses. The static factories build it from a local record, an index entry, an offline index entry,
 * or a bare name with or without a version, and they leave unknown fields null. The Parcelable
 * methods carry all five fields in a fixed order.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.vita.fs.index.IndexComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 更新组件
 */
public class UpdateComp implements Serializable, Parcelable {
    private static final long serialVersionUID = -3671266792271756099L;


    @SerializedName("cpnt_id")
    @NonNull
    public String name;
    @SerializedName("version")
    @Nullable
    public String currentVersion;
    @SerializedName("build_no")
    @Nullable
    public String buildNumber;
    @SerializedName("private_properties")
    @Nullable
    public String privateProperties;

    // biz types
    @SerializedName("bizTypes")
    @Nullable
    public List<String> bizTypes;


    /**
     * Stores the arguments exactly as given; the bizTypes list is kept by reference, not copied.
     */
    public UpdateComp(@NonNull String name, @Nullable String currentVersion, @Nullable String buildNumber,
                      @Nullable String privateProperties, @Nullable List<String> bizTypes) {
        this.name = name;
        this.currentVersion = currentVersion;
        this.buildNumber = buildNumber;
        this.privateProperties = privateProperties;
        this.bizTypes = bizTypes;
    }

    /**
     * Builds an entry with only a name and a version; the build number, private properties and biz
     * types stay null.
     */
    @NonNull
    public static UpdateComp fromFakeComp(@NonNull String componentName, @NonNull String currentVersion) {
        return new UpdateComp(componentName, currentVersion, null, null, null);
    }

    /**
     * Takes the name, version and build number from the index entry; the private properties and
     * biz types stay null.
     */
    @NonNull
    public static UpdateComp fromIndexComp(@NonNull IndexComponent indexComponent) {
        return new UpdateComp(indexComponent.getCompKey(), indexComponent.getVersion(), indexComponent.getBuildNo(), null, null);
    }

    /**
     * Unlike the other factories, this one keeps privateProperties from the local record; bizTypes
     * is still left null.
     */
    @NonNull
    public static UpdateComp fromLocalComp(@NonNull LocalComponentInfo localComponentInfo) {
        return new UpdateComp(localComponentInfo.uniqueName, localComponentInfo.version, localComponentInfo.buildNumber, localComponentInfo.privateProperties, null);
    }

    /**
     * A null or empty collection yields a new empty list. Null elements are skipped, so the result
     * can be shorter than the input; for example, three entries with one null give two.
     */
    public static List<UpdateComp> fromLocalComp(Collection<LocalComponentInfo> componentInfos) {
        if (componentInfos == null || componentInfos.size() <= 0) {
            return new ArrayList<>(0);
        }

        ArrayList<UpdateComp> list = new ArrayList<>();

        for (LocalComponentInfo componentInfo : componentInfos) {
            if (componentInfo != null) {
                list.add(UpdateComp.fromLocalComp(componentInfo));
            }
        }

        return list;
    }

    @NonNull
    public static UpdateComp fromOfflineIndexComp(@NonNull String componentName, @NonNull String version, String buildNo) {
        return new UpdateComp(componentName, version, buildNo, null, null);
    }

    /**
     * Only the name is set, and version, build and the rest are null, so toString gives
     * "name:null".
     */
    public static UpdateComp fromOnlyName(@NonNull String componentName) {
        return new UpdateComp(componentName, null, null, null, null);
    }

    @NonNull
    @Override
    public String toString() {
        return name + ':' + currentVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor. A null bizTypes is written as a null
        // list, and createStringArrayList reads it back as null.
        dest.writeString(this.name);
        dest.writeString(this.currentVersion);
        dest.writeString(this.buildNumber);
        dest.writeString(this.privateProperties);
        dest.writeStringList(this.bizTypes);
    }

    public UpdateComp(Parcel in) {
        this.name = in.readString();
        this.currentVersion = in.readString();
        this.buildNumber = in.readString();
        this.privateProperties = in.readString();
        this.bizTypes = in.createStringArrayList();
    }

    /**
     * The Android framework calls this creator to rebuild instances from a Parcel; newArray only
     * allocates the array.
     */
    public static final Parcelable.Creator<com.valdanor.pinduoduo.arch.vita.client.UpdateComp> CREATOR = new Parcelable.Creator<com.valdanor.pinduoduo.arch.vita.client.UpdateComp>() {
        @Override
        public com.valdanor.pinduoduo.arch.vita.client.UpdateComp createFromParcel(Parcel source) {
            return new com.valdanor.pinduoduo.arch.vita.client.UpdateComp(source);
        }

        @Override
        public com.valdanor.pinduoduo.arch.vita.client.UpdateComp[] newArray(int size) {
            return new com.valdanor.pinduoduo.arch.vita.client.UpdateComp[size];
        }
    };
}
