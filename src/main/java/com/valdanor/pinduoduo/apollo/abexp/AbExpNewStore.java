/*
 * Binds BaseStore to the "mango_ab_exp" module so that stored experiment entries are read back as
 * ExpTrackConfigs.ExpEntity values. The constructor sets the inherited keys, the update time, the
 * lock helper and the update gate, and builds defaultEntity, which is the fallback for missing or
 * unparsable flags. createSupplier turns one stored flag string into a supplier. The remaining
 * overrides route load, save and error events to MmkvRecordReporter and ErrorInfoHelper under the
 * "mango_ab_exp" id, and isSkipLocal checks the ErrorInfoHelper module id set for that id. The
 * version comes from RemoteConfig's monica version, not from a stored header.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.internal.ErrorInfoHelper;
import com.valdanor.pinduoduo.apollo.internal.MmkvRecordReporter;
import com.valdanor.pinduoduo.apollo.store.BaseStore;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.apollo.value.LongConfigValue;
import com.valdanor.pinduoduo.config.model.ConfigState;
import app.obtedor.util.PapmUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.spec.IvParameterSpec;

public class AbExpNewStore extends BaseStore<ExpTrackConfigs.ExpEntity> {
    public static final IvParameterSpec EMPTY_IV = new IvParameterSpec(new byte[]{});
    /**
     * Fallback entity of type 2 with an empty uid list; it is handed out whenever a stored flag
     * cannot be turned into an entity.
     */
    public ExpTrackConfigs.ExpEntity defaultEntity;
    public final Object lock = new Object();
    public Map<String, Boolean> expBoolMap = new ConcurrentHashMap<>();

    public AbExpNewStore() {
        updateFlagKey = "ab_exp_update_flag";
        updateTimeKey = "ab_exp_update_time";
        isAb = false;
        lastUpdateTime = PapmUtils.getConfigInstance().getString("ab_exp_update_time", "");
        // Built before any supplier is created, so DefaultExpSupplier and the null fallback below
        // always find a value here unless the field is later reassigned.
        defaultEntity = new ExpTrackConfigs.ExpEntity(new ArrayList<>());
        loadTracker = new FileLockHelper("exp_net_update_lock_prefix");
        updateGate = LongConfigValue.DEFAULT;
    }

    @Override
    public Supplier<ConfigStore> createStore() {
        return RemoteConfig.provider.supplierOf("mango_ab_exp", true);
    }

    @Override
    public long getUpdateTime() {
        return RemoteConfig.getInstance().getMonicaVersion();
    }

    @Override
    public boolean isSkipLocal() {
        return ErrorInfoHelper.getInstance().mErrorModuleIds.contains("mango_ab_exp");
    }

    @Override
    public Supplier<ExpTrackConfigs.ExpEntity> createSupplier(String key, String flags) {
        ExpTrackConfigs.ExpEntity result;
        // A null flag skips parsing and reporting and gives a DefaultExpSupplier, which reads
        // defaultEntity when get() is called, not now.
        if (flags == null) {
            Logger.w("Apollo.ABExpNewStore", "parse entity is null");
            return new DefaultExpSupplier(this);
        } else {
            result = GsonUtil.fromJson(flags, ExpTrackConfigs.ExpEntity.class);
        }
        // A parse that yields null, or an entity without an item (such as a uid-list entity), is
        // reported as ExpParseFailed with the key; a non-null entity is still used.
        if (result == null || result.item == null) {
            PapmUtils.reportErrorCode(ErrorCode.ExpParseFailed.code, "exp from json failed", key, null);
        }
        if (result != null) {
            ExpTrackConfigs.ExpItem expItem = result.item;
            if (expItem != null) {
                Objects.requireNonNull(expItem);
            }
        }
        // A null parse result falls back to defaultEntity, so the EntitySupplier holds either the
        // parsed entity or the default.
        result = com.valdanor.pinduoduo.arch.foundation.util.Objects.nullToDefault(result, defaultEntity);
        return new EntitySupplier(result);
    }

    @Override
    public void onSizeMatched() {
        ErrorInfoHelper.getInstance().removeErrorInfo("mango_ab_exp");
    }

    @Override
    public void reportEmptyLocal(String flags) {
        MmkvRecordReporter.reportLoadFailure("mango_ab_exp", flags);
    }

    @Override
    public void onLoadFinished(boolean loaded, String flags, boolean isUpdate, boolean hasError) {
        MmkvRecordReporter.reportLoadStatus("mango_ab_exp", loaded, flags, isUpdate, hasError);
    }

    @Override
    public void onSaveError(String storeId) {
        MmkvRecordReporter.reportSaveFailure("mango_ab_exp", storeId);
    }

    @Override
    public void reportKeyErrors(Set<String> errorKeys) {
        MmkvRecordReporter.reportWriteErrorCodes("mango_ab_exp", errorKeys);
        MmkvRecordReporter.reportWrite("mango_ab_exp");
    }

    @Override
    public void onStoreError(int errorCode) {
        ErrorInfoHelper.getInstance().updateErrorInfo("mango_ab_exp", errorCode);
    }

    @Override
    public void setLoadState(boolean isLoadingState, boolean isLoadState, boolean isLoadError) {
        MmkvRecordReporter.enqueueReadReport("mango_ab_exp", isLoadingState, isLoadState, isLoadError);
    }

    @Override
    public void applyState(ConfigState state, boolean isUpdate) {
        MmkvRecordReporter.updateWriteRecord("mango_ab_exp", state, isUpdate);
    }


}
