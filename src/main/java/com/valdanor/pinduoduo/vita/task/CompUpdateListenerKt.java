/*
 * Adapters for OnCompUpdateListener. The two-argument forms forward to the listener with false as
 * the extra flag. The deprecated three-argument forms ignore all their arguments and do nothing.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.VitaManager;

import java.util.List;
import java.util.Set;

public final class CompUpdateListenerKt {
    @Deprecated
    public static void onCompStartUpdate(VitaManager.OnCompUpdateListener onCompUpdateListener, Set set, boolean flag) {
    }

    public static void onCompStartUpdate(VitaManager.OnCompUpdateListener onCompUpdateListener, Set set) {
        onCompUpdateListener.onCompStartUpdate(set, false);
    }

    @Deprecated
    public static void onCompFinishUpdate(VitaManager.OnCompUpdateListener onCompUpdateListener, List list, boolean flag) {
    }

    public static void onCompFinishUpdate(VitaManager.OnCompUpdateListener onCompUpdateListener, List list) {
        onCompUpdateListener.onCompFinishUpdate(list, false);
    }
}
