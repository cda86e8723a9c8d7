package com.valdanor.pinduoduo.arch.vita.client.pushpull;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.client.pushpull.report.PushCompReporter;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.report.PushResultReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The current meta info model: replaced whole by a pull, changed record by record by a push.
 */
public class CompMetaInfoData {

    /**
     * Operation of a pushed record that adds or updates its component; any other operation
     * withdraws the component.
     */
    public static final int OPERATION_UPDATE = 1;

    /**
     * Volatile so getCurrentMetaInfoModel reads the latest model without the lock; writers build a
     * new model and swap it in whole.
     */
    @Nullable
    private volatile MetaInfoModel currentModel;

    @Nullable
    public MetaInfoModel getCurrentMetaInfoModel() {
        return currentModel;
    }

    /**
     * Replaces the whole model; repeated records for one id merge into a single entry, the later
     * one updating it.
     */
    public synchronized void pullUpdate(@NonNull PullResp resp) {
        Map<String, V3RespCompInfo> comps = new HashMap<>();
        for (PushRemoteComponentInfo info : resp.getComponents()) {
            apply(comps, info);
        }
        currentModel = new MetaInfoModel(resp.getAbandonList(), comps, System.currentTimeMillis(), resp.getUserSeq());
    }

    /**
     * Applies a push on top of the current model; without a model there is nothing to change.
     */
    public synchronized void pushUpdate(@NonNull PushResp resp) {
        MetaInfoModel model = currentModel;
        if (model == null) {
            return;
        }
        // Copies the map so removals do not reach the previous model's map; the entries themselves
        // are shared and updated in place.
        Map<String, V3RespCompInfo> comps = new HashMap<>(model.getCompIdCompInfoMap());
        for (PushRemoteComponentInfo info : resp.getComponents()) {
            if (info.operation == OPERATION_UPDATE) {
                apply(comps, info);
            } else {
                comps.remove(info.uniqueName);
            }
        }
        // The abandon list and pull time stay those of the last pull; only the sequence moves to
        // the push's.
        currentModel = new MetaInfoModel(model.getAbandonList(), comps, model.getLastPullTime(), resp.getUserSeq());
        PushCompReporter.report(resp.getComponents());
        // Reported with the sequence the model stood at before this push.
        PushResultReporter.reportPushUpdateSuccess(model.getUserSeq(), resp);
    }

    /**
     * The first record for an id creates its entry; later ones update that entry.
     */
    private static void apply(Map<String, V3RespCompInfo> comps, PushRemoteComponentInfo info) {
        V3RespCompInfo comp = comps.get(info.uniqueName);
        if (comp == null) {
            comps.put(info.uniqueName, new V3RespCompInfo(info));
        } else {
            comp.updateRemoteInfo(info);
        }
    }
}
