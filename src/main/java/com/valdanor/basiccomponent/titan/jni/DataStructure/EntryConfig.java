/*
 * Parcelable value that holds request headers plus two endpoint descriptions: a v3 one with a host
 * array and a v2 one with a single host. The short constructor fills only the v3 fields and gives
 * v2 fixed defaults. writeToParcel and the Parcel constructor must keep the same field order, so
 * that a round trip restores an equal object. equals and hashCode cover all seven fields and use
 * Arrays for the host array.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.HashMap;

@Keep
public class EntryConfig implements Parcelable {

    public HashMap<String, String> headers_;
    public String scheme_v3_;
    public String[] host_v3_;
    public String uri_v3_;
    public String scheme_v2_;
    public String host_v2_;
    public String uri_v2_;

    public EntryConfig(HashMap<String, String> headers, String scheme, String[] host, String uri) {
        this.headers_ = headers;
        this.scheme_v3_ = scheme;
        this.host_v3_ = host;
        this.uri_v3_ = uri;

        // Because of these defaults, an object built this way equals a seven-argument one only if
        // that one passed the same v2 scheme, host and uri.
        this.scheme_v2_ = "http";
        this.host_v2_= "";
        this.uri_v2_ = "";
    }

    public EntryConfig(HashMap<String, String> headers, String scheme, String[] host, String uri,
                       String scheme_v2, String host_v2, String uri_v2) {
        this.headers_ = headers;
        this.scheme_v3_ = scheme;
        this.host_v3_ = host;
        this.uri_v3_ = uri;

        this.scheme_v2_ = scheme_v2;
        this.host_v2_ = host_v2;
        this.uri_v2_ = uri_v2;
    }

    @Override
    public String toString() {
        return "EntryConfig{" +
                "headers_=" + headers_ +
                ", scheme_v3_='" + scheme_v3_ + '\'' +
                ", host_v3_=" + Arrays.toString(host_v3_) +
                ", uri_v3_='" + uri_v3_ + '\'' +
                ", scheme_v2_='" + scheme_v2_ + '\'' +
                ", host_v2_='" + host_v2_ + '\'' +
                ", uri_v2_='" + uri_v2_ + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. Moving or adding a
        // field on one side only shifts every later value.
        dest.writeMap(this.headers_);
        dest.writeString(this.scheme_v3_);
        // writeStringArray records a null array, and createStringArray reads it back as null.
        dest.writeStringArray(this.host_v3_);
        dest.writeString(this.uri_v3_);

        dest.writeString(this.scheme_v2_);
        dest.writeString(this.host_v2_);
        dest.writeString(this.uri_v2_);
    }

    public EntryConfig(Parcel in) {
        // The map holds Strings, which Parcel reads back without a custom class loader.
        this.headers_ = in.readHashMap(HashMap.class.getClassLoader());
        this.scheme_v3_ = in.readString();
        this.host_v3_ = in.createStringArray();
        this.uri_v3_ = in.readString();

        this.scheme_v2_ = in.readString();
        this.host_v2_ = in.readString();
        this.uri_v2_ = in.readString();
    }

    /**
     * The platform looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<EntryConfig> CREATOR = new Parcelable.Creator<EntryConfig>() {
        @Override
        public EntryConfig createFromParcel(Parcel source) {
            return new EntryConfig(source);
        }

        @Override
        public EntryConfig[] newArray(int size) {
            return new EntryConfig[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntryConfig)) return false;

        EntryConfig that = (EntryConfig) o;

        // Each field check treats two nulls as equal and null against non-null as unequal.
        if (headers_ != null ? !headers_.equals(that.headers_) : that.headers_ != null) return false;
        if (scheme_v3_ != null ? !scheme_v3_.equals(that.scheme_v3_) : that.scheme_v3_ != null)
            return false;
        // Compares host contents element by element, not array identity.
        if (!Arrays.equals(host_v3_, that.host_v3_)) return false;
        if (uri_v3_ != null ? !uri_v3_.equals(that.uri_v3_) : that.uri_v3_ != null) return false;
        if (scheme_v2_ != null ? !scheme_v2_.equals(that.scheme_v2_) : that.scheme_v2_ != null)
            return false;
        if (host_v2_ != null ? !host_v2_.equals(that.host_v2_) : that.host_v2_ != null)
            return false;
        return uri_v2_ != null ? uri_v2_.equals(that.uri_v2_) : that.uri_v2_ == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals in a multiply-by-31 chain, and a null field adds 0.
        // Arrays.hashCode hashes the hosts by content, so equal objects hash alike.
        int result = headers_ != null ? headers_.hashCode() : 0;
        result = 31 * result + (scheme_v3_ != null ? scheme_v3_.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(host_v3_);
        result = 31 * result + (uri_v3_ != null ? uri_v3_.hashCode() : 0);
        result = 31 * result + (scheme_v2_ != null ? scheme_v2_.hashCode() : 0);
        result = 31 * result + (host_v2_ != null ? host_v2_.hashCode() : 0);
        result = 31 * result + (uri_v2_ != null ? uri_v2_.hashCode() : 0);
        return result;
    }
}
