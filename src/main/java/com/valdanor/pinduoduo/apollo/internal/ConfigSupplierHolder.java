/*
 * Its constructor takes the snapshot supplier that creates it and keeps no state.
 */
package com.valdanor.pinduoduo.apollo.internal;

public class ConfigSupplierHolder {

    public ConfigSupplierHolder(ConfigManager.SnapshotSupplier snapshotSupplier) {
    }
}
