package com.valdanor.pinduoduo.arch.config.internal.ab;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.ab.ABItem;
import com.valdanor.pinduoduo.apollo.dispatch.ExpAbKeyConsumer;
import com.valdanor.pinduoduo.apollo.dispatch.GlobalListenerEvent;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.task.TaskSlot;
import com.valdanor.pinduoduo.apollo.update.ContextTrigger;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.obtedor.util.PapmUtils;

/**
 * Fetches the AB flags and stores them in the trigger's AB store; one fetch runs at a time.
 */
public class ABWorker {
    private static final String TAG = "Apollo.ABWorker";

    public final TaskSlot taskSlot = new TaskSlot();
    public final ContextTrigger trigger;

    public ABWorker(ContextTrigger trigger) {
        this.trigger = trigger;
    }

    /**
     * The version of the stored AB flags, 0 before the first update.
     */
    public static long getLocalVersion() {
        // Stored as text; a missing key reads as "0", and an unparsable value is logged and gives
        // 0.
        String version = PapmUtils.getConfigInstance().getString("abworker_ab_header_ver", "0");
        try {
            return TextUtils.isEmpty(version) ? 0L : Long.parseLong(version);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "getLocalVersion wrong version: " + version);
            return 0L;
        }
    }

    /**
     * The AB flags as fetched: their version and every flag by key.
     */
    public static class ABEntity {
        @SerializedName("version")
        public long version;
        @Nullable
        @SerializedName("ks")
        public Map<String, ABItem> items;
    }

    /**
     * Stores a fetched AB entity newer than the local version and tells the listeners of the
     * changed keys; returns the changed keys, or null when the entity was not newer.
     */
    @Nullable
    public Set<String> apply(@NonNull ABEntity entity, String source) {
        long localVersion = getLocalVersion();
        // An equal version is skipped too, so the same response delivered twice changes nothing.
        if (entity.version <= localVersion) {
            Logger.i(TAG, "ab version %s is not newer than local %s", entity.version, localVersion);
            return null;
        }
        Map<String, String> dataMap = new HashMap<>();
        if (entity.items != null) {
            for (Map.Entry<String, ABItem> entry : entity.items.entrySet()) {
                // Empty keys and null items are dropped; each item is stored as its JSON text.
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    dataMap.put(entry.getKey(), GsonUtil.toJson(entry.getValue()));
                }
            }
        }
        Pair<?, Set<String>> saved = trigger.getAbStore().handleMigrateResponse(true, dataMap, new HashSet<String>(),
                false, String.valueOf(entity.version));
        // Saved only after the store took the data; if the process dies in between, the old
        // version stays and the next fetch applies the same data again.
        PapmUtils.getConfigInstance().putString("abworker_ab_header_ver", String.valueOf(entity.version));
        UpdateToDate.getInstance("ab").setUpdated(true);
        Logger.i(TAG, "ab updated to %s from %s, source: %s", entity.version, localVersion, source);
        // Listeners hear of the new version first, then the consumer gets a copy of the changed
        // keys.
        trigger.dispatcher.sendEvent(new GlobalListenerEvent(String.valueOf(entity.version), 1));
        trigger.dispatcher.sendEvent(new ExpAbKeyConsumer(new ArrayList<>(saved.second)));
        return saved.second;
    }

    /**
     * Fetches the AB flags newer than localVersion for uid and applies them.
     */
    public class ABTask implements TaskSlot.Task, QuickCall.Callback2<ABEntity> {
        public final long localVersion;
        public final String uid;
        public final boolean isRetry;
        public final boolean isDegrade;
        public final String source;
        public TaskSlot slot;

        public ABTask(long localVersion, String uid, boolean isRetry, boolean isDegrade, String source) {
            this.localVersion = localVersion;
            this.uid = uid;
            this.isRetry = isRetry;
            this.isDegrade = isDegrade;
            this.source = source;
        }

        @Override
        public void start(@NonNull TaskSlot taskSlot) {
            // Kept so the response callbacks can release the slot.
            slot = taskSlot;
            Map<String, String> params = new HashMap<>();
            params.put("version", String.valueOf(localVersion));
            // A null uid is sent as an empty string.
            params.put("uid", uid == null ? "" : uid);
            PapmUtils.reportUpdateStart(true, source, 0L, isRetry, String.valueOf(localVersion));
            QuickCall.RequestBuilder2 builder = QuickCall.newBuilder(PapmUtils.configApiUrl("ab"));
            builder.setJsonBody(params);
            new QuickCall(builder).enqueue(this);
        }

        /**
         * A newer task always takes over; this one keeps no state worth finishing.
         */
        @Override
        public boolean cancel(@Nullable TaskSlot.Task other) {
            return true;
        }

        @Override
        public void onResponse(@Nullable QuickResponse<ABEntity> response) {
            // A successful response with no body counts as a failure too.
            if (response == null || !response.isSuccessful() || response.body == null) {
                PapmUtils.reportUpdateFail(true, source, response == null ? null : response.bodyString, "request_error");
            } else {
                // A body that is not newer is dropped without any failure report.
                apply(response.body, source);
            }
            // Released on every outcome, so the slot is free for the next fetch.
            slot.release(this);
        }

        @Override
        public void onFailure(@Nullable IOException e) {
            Logger.e(TAG, "ab update failed", e);
            PapmUtils.reportUpdateFail(true, source, e == null ? null : e.getMessage(), "request_error");
            // Same release as in onResponse.
            slot.release(this);
        }
    }
}
