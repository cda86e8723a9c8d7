/*
 * Builds an UpdateManager for a MainTrigger with a single callback. That callback is an
 * UpdateTrigger for the MONICA resource type. Its key and user property sets are copied from the
 * trigger's localProperties and userProperties arrays.
 */
package com.valdanor.pinduoduo.apollo.update;

import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UpdateManagerFactory implements Supplier<UpdateManager> {

    public final MainTrigger config;

    public UpdateManagerFactory(MainTrigger mainTrigger) {
        this.config = mainTrigger;
    }

    @Override
    public UpdateManager get() {
        // Each get() builds a new list, a new callback and a new manager; nothing is shared
        // between calls.
        List<UpdateManager.UpdateCallback> updateCallbackList = new ArrayList<>(1);
        // The factory itself becomes the callback's owner, which is how the callback reaches
        // config and its abExpWorker. The arrays are copied into fresh HashSets, so duplicate
        // entries collapse.
        UpdateTrigger callback = new UpdateTrigger(UpdateManagerFactory.this, UpdateManager.ResourceType.MONICA);
        (callback.keyProperties = new HashSet<>()).addAll(Arrays.asList(config.localProperties));
        (callback.userProperties = new HashSet<>()).addAll(Arrays.asList(config.userProperties));
        updateCallbackList.add(callback);

        return new UpdateManager(config, updateCallbackList);
    }
}
