/*
 * Static entry points taking a component listener, component info and a fromLocal flag for add,
 * upgrade, remove and downgrade events. Every body is empty, so a call never invokes the listener
 * and has no effect.
 */
package com.valdanor.pinduoduo.vita.comp.local;

import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;

public final class LocalCompListenerNotifier {
    public static void notifyCompAdd(
            LocalCompInfoManager.Listener listener,
            LocalComponentInfo compInfo,
            boolean fromLocal
    ) {
    }

    public static void notifyCompUpgrade(
            LocalCompInfoManager.Listener listener,
            LocalComponentInfo oldInfo,
            LocalComponentInfo newInfo,
            boolean fromLocal
    ) {
    }

    public static void notifyCompRemove(
            LocalCompInfoManager.Listener listener,
            LocalComponentInfo compInfo,
            boolean fromLocal
    ) {
    }

    public static void notifyCompDowngrade(
            LocalCompInfoManager.Listener listener,
            LocalComponentInfo oldInfo,
            LocalComponentInfo newInfo,
            boolean fromLocal
    ) {
    }
}
