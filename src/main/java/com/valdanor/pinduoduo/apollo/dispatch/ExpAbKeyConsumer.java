/*
 * Notifies completion listeners registered for experiment keys. accept takes a ListenerManager and
 * copies each key's listener list from expListenersByKey under the map lock and then the list
 * lock. It posts one PairCallbackTask per listener through ConfigTaskPoster.post, so the pair's
 * flag picks the main path or the BS pool. The key list round-trips through a Parcel as a count
 * followed by the strings.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.valdanor.pinduoduo.remoteconfig.CompleteListener;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpAbKeyConsumer extends ConfigTaskPoster implements EventDispatcher.EventConsumer {

    /**
     * A List, so order and duplicates are kept. A key listed twice notifies its listeners twice
     * per accept call.
     */
    public List<String> keys;

    public ExpAbKeyConsumer(List<String> keys) {
        this.keys = keys;
    }

    @Override
    public void accept(Object _manager) {
        ListenerManager manager = (ListenerManager) _manager;
        // Returns early for a null manager or no keys, in which case nothing is posted.
        if(manager == null || keys.isEmpty()) {
            return;
        }

        for(String key: keys) {
            List<Pair<Boolean, CompleteListener>> active;
            synchronized (manager.expListenersByKey) {
                active = manager.expListenersByKey.get(key);
            }
            List<Pair<Boolean, CompleteListener>> copyActive = Collections.emptyList();
            if(active != null) {
                synchronized (active) {
                    copyActive = new ArrayList<>(active);
                }
            }

            for(Pair<Boolean, CompleteListener> active1A: copyActive) {
                // Each callback is posted with this fixed tag.
                post(active1A.first, new PairCallbackTask(this, active1A), "RemoteConfig#ExpAbKeyChangeConsumer");
            }
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size is written first, followed by the keys in list order. The Parcel constructor
        // reads them back in the same order.
        dest.writeInt(this.keys.size());
        for(String key: keys) {
            dest.writeString(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExpAbKeyConsumer> CREATOR = new Parcelable.Creator<ExpAbKeyConsumer>() {

        @Override
        public ExpAbKeyConsumer createFromParcel(Parcel source) {
            return new ExpAbKeyConsumer(source);
        }

        @Override
        public ExpAbKeyConsumer[] newArray(int size) {
            return new ExpAbKeyConsumer[size];
        }
    };

    public ExpAbKeyConsumer(Parcel in) {
        int size = in.readInt();
        // An ArrayList keeps the parcel's order and any duplicates, unlike ConfigConsumer's set.
        List<String> newKeys = new ArrayList<>(size);
        for(int i = 0; i < size; ++i) {
            newKeys.add(in.readString());
        }
        this.keys = newKeys;
    }
}
