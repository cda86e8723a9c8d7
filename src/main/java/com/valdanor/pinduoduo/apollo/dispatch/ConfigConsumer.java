/*
 * Fans out a config change for a set of keys. accept takes a ListenerManager and snapshots each
 * key's content listeners. It wraps each listener in a ConfigChangeTask and sends it to the
 * handler or the BS pool, as the listener's pair says. It then queues a GlobalListenerTask for
 * every non-null global listener. The key set can be written to and rebuilt from a Parcel.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.arch.config.GlobalListener;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于接收来自manager的更新事件执行线程分发的consumer
 */
public class ConfigConsumer implements EventDispatcher.EventConsumer {

    /**
     * The keys whose listeners are notified. The Parcel constructor builds a HashSet, so duplicate
     * keys in a parcel collapse to one.
     */
    public final Set<String> keys;

    /**
     * Handler obtained for ThreadBiz.BS and used only for listeners whose pair flag is true.
     */
    public ThreadHandler poster;

    public ConfigConsumer(@NonNull Set<String> keys) {
        this.keys = keys;
        this.poster = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);
    }

    @Override
    public void accept(Object o) {
        ListenerManager manager = (ListenerManager) o;
        // A null manager or an empty key set returns before anything is queued. That includes the
        // global listeners, which are therefore not notified either.
        if(manager == null || keys == null || keys.size() <= 0) {
            return;
        }

        Logger.i("Apollo.ConfigConsumer", "Config is changed, start to dispatch. size: " + keys.size());

        for(String key: keys) {
            // all listeners of current key
            List<Pair<Boolean, ContentListener>> listeners;
            // The map lock covers only the lookup. The list's own lock then guards the copy, so
            // listeners added or removed while tasks are being queued cannot disturb the loop
            // below.
            synchronized (manager.listenersByKey) {
                listeners = manager.listenersByKey.get(key);
            }
            List<Pair<Boolean, ContentListener>> copyListeners = Collections.emptyList();
            if(listeners != null) {
                synchronized (listeners) {
                    copyListeners = new ArrayList<>(listeners);
                }
            }

            // One task per listener. For example, if key "a" has two listeners and "b" has none,
            // two ConfigChangeTasks are queued.
            for(Pair<Boolean, ContentListener> pair: copyListeners) {
                dispatch(pair.first, new ConfigChangeTask(this, pair, key));
            }
        }

        // all global listeners
        for(GlobalListener _sub: manager.getGlobalListeners()) {
            if(_sub == null) {
                continue;
            }
            // Global listeners are always sent with false, so they run on the BS thread pool,
            // never on the poster's handler.
            dispatch(false, new GlobalListenerTask(this, _sub));
        }
    }

    public final void dispatch(boolean onMain, Runnable runnable) {
        // True posts to poster's handler. False executes on the BS pool under the fixed tag.
        if(onMain) {
            this.poster.handler.post(runnable);
        } else {
            ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS, "RemoteConfig#configConsumerCallback", runnable);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written first and then each key, which is exactly the order the Parcel
        // constructor reads back.
        dest.writeInt(keys.size());
        for(String key: keys) {
            dest.writeString(key);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ConfigConsumer> CREATOR = new Parcelable.Creator<ConfigConsumer>() {

        @Override
        public ConfigConsumer createFromParcel(Parcel source) {
            return new ConfigConsumer(source);
        }

        @Override
        public ConfigConsumer[] newArray(int size) {
            return new ConfigConsumer[size];
        }
    };

    public ConfigConsumer(Parcel in) {
        int count = in.readInt();
        // The count read here sizes the set. For example, count 3 with strings x, y, x gives a set
        // of two keys.
        Set<String> newKeys = new HashSet<>(count);
        for(int i = 0; i < count; ++i) {
            newKeys.add(in.readString());
        }
        this.keys = newKeys;
        this.poster = ThreadPoolDelegate.InstanceHolder.INSTANCE.getHandler(ThreadBiz.BS);
    }

}
