/*
 * Handles property changes from UpdateManager. A UID change calls PapmUtils.updateAbState(false,
 * reason) and queues a NewABTask on the MainTrigger's ABExpWorker. Any other property change is
 * forwarded to the MainTrigger's onConfigChanged with the old value.
 */
package com.valdanor.pinduoduo.apollo.update;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;
import com.valdanor.pinduoduo.arch.config.internal.abexp.ABExpWorker;

import app.util.StringHelper;
import app.obtedor.util.PapmUtils;

public class UpdateTrigger extends UpdateManager.UpdateCallback {

    public final UpdateManagerFactory owner;

    public UpdateTrigger(UpdateManagerFactory updateManagerFactory1, UpdateManager.ResourceType resourceType) {
        super(resourceType);
        owner = updateManagerFactory1;
    }

    @Override
    public void onPropertyChanged(UpdateManager.LocalProperty lp, String newVal, String oldVal) {
        Logger.i("Apollo.MainTrigger", StringHelper.builderFrom("UpdateManager onPropertyChanged trigger updateABExpManual :  ").append(lp.val).append(" newVal: ").append(newVal).toString());
        if (lp == UpdateManager.LocalProperty.UID) {
            Logger.i("Apollo.MainTrigger", "lp is equal");
            ABExpWorker abExpWorker = owner.config.abExpWorker;
            // The state update and the task submission happen while holding the worker's monitor,
            // so other code synchronizing on the same worker sees both or neither.
            synchronized (abExpWorker) {
                Logger.i("Apollo.ABExpWorker", "onLoggingChanged uid: " + newVal + " provideUid:" + RemoteConfig.provider.getClientId());
                String reason;
                // A null or empty new uid counts as logout: "" gives "onLogout", while any
                // non-empty id gives "onLogin". The same reason goes both to updateAbState and to
                // the task.
                if (TextUtils.isEmpty(newVal)) {
                    reason = "onLogout";
                } else {
                    reason = "onLogin";
                }
                PapmUtils.updateAbState(false, reason);
                abExpWorker.taskScheduler.submit(abExpWorker.new NewABTask(newVal, reason));
            }
        } else {
            // The third argument is the old value, not newVal, and the list and type are passed as
            // null.
            owner.config.onConfigChanged(null, null, oldVal);
        }
    }
}
