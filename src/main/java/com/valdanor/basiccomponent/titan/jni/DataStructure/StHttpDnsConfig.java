/*
 * Carries a scheme, host array, path, key, parameter map and a StNovaTTLInfo, and can flatten
 * itself into an Android Parcel and be rebuilt from one. writeToParcel and the Parcel constructor
 * handle the same six fields in the same order. equals gives value equality over all six, while
 * hashCode leaves ttlInfo out.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.HashMap;

@Keep
public class StHttpDnsConfig implements Parcelable {
    public String scheme;
    public String[] hosts;
    public String path;
    public String encryKey;
    /**
     * The empty default lasts only until a constructor runs, since both constructors assign
     * params, possibly to null.
     */
    public HashMap<String, String> params = new HashMap<>();
    public StNovaTTLInfo ttlInfo;

    /**
     * Stores the array and map references as given, so later changes to the caller's hosts array
     * or params map show through this object.
     */
    public StHttpDnsConfig(String scheme, String[] hosts, String path, String encryKey,
                           HashMap<String, String> params, StNovaTTLInfo ttlInfo) {
        this.scheme = scheme;
        this.hosts = hosts;
        this.path = path;
        this.encryKey = encryKey;
        this.params = params;
        this.ttlInfo = ttlInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        StHttpDnsConfig that = (StHttpDnsConfig) o;

        if (scheme != null ? !scheme.equals(that.scheme) : that.scheme != null)
            return false;
        // Arrays.equals compares hosts element by element in order, so two separately built arrays
        // with the same strings match, and two null arrays match.
        if (!Arrays.equals(hosts, that.hosts))
            return false;
        if (path != null ? !path.equals(that.path) : that.path != null)
            return false;
        if (encryKey != null ? !encryKey.equals(that.encryKey) : that.encryKey != null)
            return false;
        // ttlInfo is compared by fg and bg only
        if (ttlInfo != null) {
            if (that.ttlInfo == null || ttlInfo.fg != that.ttlInfo.fg || ttlInfo.bg != that.ttlInfo.bg) {
                return false;
            }
        } else if (that.ttlInfo != null) {
            return false;
        }
        // params is compared last through Map.equals, which ignores insertion order; two null maps
        // count as equal.
        return params != null ? params.equals(that.params) : that.params == null;
    }

    /**
     * Uses scheme, hosts, path, encryKey and params, all of which equals also checks, so equal
     * configs always get equal hashes; configs that differ only in ttlInfo hash alike.
     */
    @Override
    public int hashCode() {
        int result = scheme != null ? scheme.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(hosts);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (encryKey != null ? encryKey.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StHttpDnsConfig{");
        sb.append("scheme='").append(scheme).append('\'');
        // Arrays.asList makes the host strings print, where appending the array itself would give
        // only its type and identity hash; ttlInfo is not printed at all.
        sb.append(", hosts=").append(hosts == null ? "null" : Arrays.asList(hosts).toString());
        sb.append(", path='").append(path).append('\'');
        sb.append(", encryKey='").append(encryKey).append('\'');
        sb.append(", params=").append(params);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the Parcel format: the Parcel constructor reads the same six values in
     * the same order, so any change must be made on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.scheme);
        dest.writeStringArray(this.hosts);
        dest.writeString(this.path);
        dest.writeString(this.encryKey);
        dest.writeMap(params);
        // A null ttlInfo is written as a null marker, and readParcelable then gives back null.
        dest.writeParcelable(ttlInfo, 0);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<StHttpDnsConfig> CREATOR =
        new Creator<StHttpDnsConfig>() {
            @Override
            public StHttpDnsConfig createFromParcel(Parcel source) {
                return new StHttpDnsConfig(source);
            }

            @Override
            public StHttpDnsConfig[] newArray(int size) {
                return new StHttpDnsConfig[size];
            }
        };

    public StHttpDnsConfig(Parcel in) {
        this.scheme = in.readString();
        this.hosts = in.createStringArray();
        this.path = in.readString();
        this.encryKey = in.readString();
        // readHashMap rebuilds the map that writeMap wrote; the class loader is used for any
        // values that are not basic Parcel types.
        this.params = in.readHashMap(HashMap.class.getClassLoader());
        this.ttlInfo = in.readParcelable(StNovaTTLInfo.class.getClassLoader());
    }
}
