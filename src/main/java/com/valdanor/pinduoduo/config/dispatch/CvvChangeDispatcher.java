/*
 * Sends config events through the shared EventDispatcher. Check-update results are sent as a
 * parameter map. Config-version changes are sent only when they move forward. The last dispatched
 * version is kept under a lock, so concurrent callers cannot send the same or an older change
 * twice.
 */
package com.valdanor.pinduoduo.config.dispatch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.apollo.cost.CvInfo;
import com.valdanor.pinduoduo.apollo.dispatch.StringChangeEvent;
import com.valdanor.pinduoduo.apollo.dispatch.UpdateResultEvent;
import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;

import app.obtedor.util.PapmUtils;

import java.util.HashMap;

public class CvvChangeDispatcher {
    public static volatile CvvChangeDispatcher instance;
    public final Object lock = new Object();
    public final EventDispatcher eventDispatcher;
    public final ConfigStore configStore;
    /**
     * Written only inside synchronized(lock). volatile makes the latest value visible to readers
     * outside that lock.
     */
    public volatile CvInfo lastCvv = null;

    public CvvChangeDispatcher() {
        this.eventDispatcher = PapmUtils.eventDispatcher;
        this.configStore = PapmUtils.getConfigInstance();
    }

    public static CvvChangeDispatcher getInstance() {
        if (instance == null) {
            synchronized (CvvChangeDispatcher.class) {
                if (instance == null) {
                    instance = new CvvChangeDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatchCheckUpdate(@Nullable String result, @Nullable String source) {
        HashMap<String, String> params = new HashMap<>();
        // A null result is stored as null, while a null source becomes "".
        params.put("key_check_update", result);
        params.put("key_update_result", source == null ? "" : source);

        UpdateResultEvent checkUpdateEvent = new UpdateResultEvent(params);
        eventDispatcher.sendEvent(checkUpdateEvent);
    }

    /**
     * The decision depends only on lastCvv. oldCv is used only for logging and for the event.
     */
    public void dispatchCvvChange(@NonNull CvInfo newCv, @Nullable CvInfo oldCv) {
        synchronized (lock) {
            // Dispatch unless the last dispatched cv is valid and not older than the new one.
            boolean validOldCv = lastCvv != null && lastCvv.isValid();
            // Example: if lastCvv is null, the event is sent. If lastCvv is valid and newCv is not
            // newer, nothing is sent.
            if (!validOldCv || newCv.isNewerThan(lastCvv)) {
                Logger.i(
                        "Apollo.Dispatcher",
                        "dispatchCvvChangeEvent. newCv: %s, localCv: %s, lastCv: %s",
                        newCv.cv, oldCv != null ? oldCv.cv : "0", lastCvv != null ? lastCvv.cv : "0");
                // A null oldCv is reported as "0", the same placeholder used for a missing lastCvv.
                StringChangeEvent changeEvent =
                        new StringChangeEvent(oldCv != null ? oldCv.cv : "0", newCv.cv);
                eventDispatcher.sendEvent(changeEvent);
                // It is recorded after sending, so the next call compares against the version just
                // dispatched.
                lastCvv = newCv;
            }
        }
    }

}
