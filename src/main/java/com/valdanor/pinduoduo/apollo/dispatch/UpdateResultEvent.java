/*
 * Passes the outcome of an update check to the manager's ValueChangeListeners. accept reads the
 * cvvListeners list under the manager lock. It then gives each non-null listener the values stored
 * under "key_check_update" and "key_update_result" in the carried map. The map is written to a
 * Parcel as a count followed by alternating key and value strings.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdanor.pinduoduo.remoteconfig.ValueChangeListener;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateResultEvent implements EventDispatcher.EventConsumer {

    /**
     * Map of named results. accept reads only the two fixed keys, and an absent key is passed to
     * listeners as null.
     */
    public final Map<String, String> values;

    public UpdateResultEvent(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public void accept(Object o) {
        ListenerManager manager = (ListenerManager) o;

        List<ValueChangeListener> handlers;

        synchronized (manager) {
            // The manager lock covers only reading the field, not the iteration below.
            handlers = manager.cvvListeners;
        }

        for(ValueChangeListener listener: handlers) {
            if(listener == null) {
                continue;
            }
            listener.onChanged(values.get("key_check_update"), values.get("key_update_result"));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int count = this.values.size();
        // Layout is the entry count, then key and value for each entry. For example,
        // {"key_check_update": "1"} writes 1, "key_check_update", "1".
        dest.writeInt(count);
        for(Map.Entry<String, String> entry: values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UpdateResultEvent> CREATOR = new Parcelable.Creator<UpdateResultEvent>() {

        @Override
        public UpdateResultEvent createFromParcel(Parcel source) {
            return new UpdateResultEvent(source);
        }

        @Override
        public UpdateResultEvent[] newArray(int size) {
            return new UpdateResultEvent[size];
        }
    };

    public UpdateResultEvent(Parcel in) {
        int size = in.readInt();
        Map<String, String> newValue = new HashMap<>(size);
        for(int i = 0; i < size; ++i) {
            // Java evaluates arguments left to right, so the first readString is the key and the
            // second is its value, matching writeToParcel.
            newValue.put(in.readString(), in.readString());
        }
        this.values = newValue;
    }
}
