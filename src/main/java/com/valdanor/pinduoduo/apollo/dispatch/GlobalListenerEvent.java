/*
 * Carries a key and a GlobalListener type and delivers them to the manager's global listeners.
 * Unlike ConfigConsumer, accept calls each non-null listener's onValueChanged directly on the
 * calling thread rather than queuing tasks. The key and type are written to a Parcel in that order
 * and read back in the same order.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.config.GlobalListener;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;

public class GlobalListenerEvent implements EventDispatcher.EventConsumer {

    public String key;
    @GlobalListener.Type
    public int type;

    public GlobalListenerEvent(String key, @GlobalListener.Type int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public void accept(Object o) {
        ListenerManager manager = (ListenerManager) o;
        // Returns if there is no manager or the global listener collection is null. The collection
        // is fetched again for the loop.
        if(manager == null || manager.getGlobalListeners() == null) {
            return;
        }
        for(GlobalListener _sub: manager.getGlobalListeners()) {
            if(_sub == null) {
                continue;
            }
            // The call is synchronous, so a slow or throwing listener delays or stops the
            // remaining listeners in this loop.
            _sub.onValueChanged(type, key);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The key is written before the type, and the Parcel constructor must read them in that
        // order.
        dest.writeString(key);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GlobalListenerEvent> CREATOR = new Parcelable.Creator<GlobalListenerEvent>() {

        @Override
        public GlobalListenerEvent createFromParcel(Parcel source) {
            return new GlobalListenerEvent(source);
        }

        @Override
        public GlobalListenerEvent[] newArray(int size) {
            return new GlobalListenerEvent[size];
        }
    };

    public GlobalListenerEvent(Parcel in) {
        this.key = in.readString();
        this.type = in.readInt();
    }
}
