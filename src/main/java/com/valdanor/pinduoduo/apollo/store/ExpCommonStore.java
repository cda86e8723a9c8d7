/*
 * Reads string values from the "exp_common_data" config store, getting the store from its supplier
 * on each call.
 */
package com.valdanor.pinduoduo.apollo.store;

import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

public class ExpCommonStore {

    public final Supplier<ConfigStore> expStore = RemoteConfig.provider.supplierOf("exp_common_data", true);

    public String getString(String key, String defValue) {
        return expStore.get().getString(key, defValue);
    }
}
