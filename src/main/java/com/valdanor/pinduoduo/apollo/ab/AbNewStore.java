/*
 * Binds the generic BaseStore to the "mango_ab" module so that stored AB flags are read back as
 * ABItem values. The constructor fills the inherited update keys, the last update time, a file
 * lock helper and the update gate. The overrides supply the config store, the version and the
 * per-flag parsing, and forward load, save and error events to MmkvRecordReporter and
 * ErrorInfoHelper. Every one of these calls uses the same "mango_ab" id, so the error state set by
 * onStoreError and removed by onSizeMatched lives in the ErrorInfoHelper module id set that
 * isSkipLocal checks.
 */
package com.valdanor.pinduoduo.apollo.ab;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.internal.ErrorInfoHelper;
import com.valdanor.pinduoduo.apollo.internal.MmkvRecordReporter;
import com.valdanor.pinduoduo.apollo.store.BaseStore;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.value.StringConfigValue;
import com.valdanor.pinduoduo.config.model.ConfigState;
import app.obtedor.util.PapmUtils;

import java.util.Set;

public class AbNewStore extends BaseStore<ABItem> {
    public AbNewStore() {
        updateFlagKey = "ab_update_flag";
        updateTimeKey = "ab_update_time";
        isAb = true;
        // Seeds lastUpdateTime from the persisted "ab_update_time" entry; it is an empty string
        // when nothing was stored yet.
        lastUpdateTime = PapmUtils.getConfigInstance().getString("ab_update_time", "");
        loadTracker = new FileLockHelper("ab_net_update_lock_prefix");
        updateGate = StringConfigValue.DEFAULT;
    }

    @Override
    public Supplier<ConfigStore> createStore() {
        return RemoteConfig.provider.supplierOf("mango_ab", true);
    }

    @Override
    public long getUpdateTime() {
        // The version is the stored header version string, which defaults to "0" when missing.
        String version = PapmUtils.getConfigInstance().getString("abworker_ab_header_ver", "0");
        long ver = 0;
        try {
            ver = Long.parseLong(version);
        } catch (Throwable t) {
            Logger.e("Apollo.ABNewStore", "getVersion Wrong headerVer: " + version, t);
        }
        return ver;
    }

    @Override
    public boolean isSkipLocal() {
        return ErrorInfoHelper.getInstance().mErrorModuleIds.contains("mango_ab");
    }

    @Override
    public Supplier<ABItem> createSupplier(String key, String flag) {
        // The JSON is parsed once, when the supplier is created, and every get() returns that same
        // object, whatever GsonUtil produced for this flag.
        ABItem local = GsonUtil.fromJson(flag, ABItem.class);
        return new Supplier<ABItem>() {
            @Override
            public ABItem get() {
                return local;
            }
        };
    }

    @Override
    public void onSizeMatched() {
        ErrorInfoHelper.getInstance().removeErrorInfo("mango_ab");
    }

    @Override
    public void reportEmptyLocal(String flags) {
        MmkvRecordReporter.reportLoadFailure("mango_ab", flags);
    }

    @Override
    public void onLoadFinished(boolean loaded, String flags, boolean isUpdate, boolean hasError) {
        MmkvRecordReporter.reportLoadStatus("mango_ab", loaded, flags, isUpdate, hasError);
    }

    @Override
    public void onSaveError(String storeId) {
        MmkvRecordReporter.reportSaveFailure("mango_ab", storeId);
    }

    @Override
    public void reportKeyErrors(Set<String> errorKeys) {
        // Per-key error codes are reported first, then one write record for the whole module.
        MmkvRecordReporter.reportWriteErrorCodes("mango_ab", errorKeys);
        MmkvRecordReporter.reportWrite("mango_ab");
    }

    @Override
    public void onStoreError(int errorCode) {
        ErrorInfoHelper.getInstance().updateErrorInfo("mango_ab", errorCode);
    }

    @Override
    public void setLoadState(boolean isLoadingState, boolean isLoadState, boolean isLoadError) {
        MmkvRecordReporter.enqueueReadReport("mango_ab", isLoadingState, isLoadState, isLoadError);
    }

    @Override
    public void applyState(ConfigState state, boolean isUpdate) {
        MmkvRecordReporter.updateWriteRecord("mango_ab", state, isUpdate);
    }
}
