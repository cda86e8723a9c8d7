/*
 * Delivers a key and its new string value to every KeyChangeListener in the manager's
 * updateHandlers. accept runs each onChanged synchronously on the calling thread. The key and
 * value round-trip through a Parcel as two strings in that order.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdanor.pinduoduo.remoteconfig.KeyChangeListener;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;

import java.util.List;

public class StringChangeEvent implements EventDispatcher.EventConsumer {

    public String key, value;

    public StringChangeEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void accept(Object o) {
        ListenerManager manager = (ListenerManager) o;
        if(manager == null) {
            return;
        }
        List<KeyChangeListener> handlers;
        // The manager lock is held only while reading the updateHandlers field. The list itself is
        // iterated after the lock is released.
        synchronized (manager) {
            handlers = manager.updateHandlers;
        }
        for(KeyChangeListener listener: handlers) {
            listener.onChanged(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Key before value. The Parcel constructor reads two strings in the same order.
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StringChangeEvent> CREATOR = new Parcelable.Creator<StringChangeEvent>() {

        @Override
        public StringChangeEvent createFromParcel(Parcel source) {
            return new StringChangeEvent(source);
        }

        @Override
        public StringChangeEvent[] newArray(int size) {
            return new StringChangeEvent[size];
        }
    };

    public StringChangeEvent(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }
}
