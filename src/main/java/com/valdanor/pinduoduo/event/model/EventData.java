/*
 * Holds one event's key/value data with secure and fromNative flags, so it can pass through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order: two flag bytes,
 * then data, then extras.
 */
package com.valdanor.pinduoduo.event.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报数据
 */
public class EventData implements Parcelable {

    /**
     * 具体的数据
     */
    public Map<String, String> data = new HashMap<>(32);

    /**
     * The map constructor sets this to null, so such instances write a null map to the Parcel.
     */
    public Map<String, String> extras = new HashMap<>();

    /**
     * 是否安全
     */
    public boolean secure;

    public boolean fromNative;

    /**
     * The callback argument is not stored; eventMap is kept as is, not copied.
     */
    public EventData(Map<String, String> eventMap, boolean secure, boolean fromNative, Map<String, String> callback) {
        this.data = eventMap;
        this.secure = secure;
        this.fromNative = fromNative;
        this.extras = null;
    }

    @Override
    public String toString() {
        return "Event{" +
                "secure=" + secure +
                ", fromNative=" + fromNative +
                ", eventData=" + (data == null ? null : "{" + "op=" + data.get("op") + ", log_id=" + data.get("log_id") + ", page_sn=" + data.get("page_sn") + ", page_el_sn=" + data.get("page_el_sn") + ", sub_op=" + data.get("sub_op") + "}") +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (secure ? 1 : 0));
        dest.writeByte((byte) (fromNative ? 1 : 0));
        dest.writeMap(data);
        dest.writeMap(extras);
    }

    /**
     * Field initializers run first, so readMap fills the fresh HashMaps created for data and
     * extras.
     */
    public EventData(Parcel in) {
        secure = in.readByte() != 0;
        fromNative = in.readByte() != 0;
        in.readMap(data, String.class.getClassLoader());
        in.readMap(extras, String.class.getClassLoader());
    }

    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };
}
