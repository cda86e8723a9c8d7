/*
 * Runs the update manager's cold-launch check over its callbacks, then registers the listeners
 * that tell it about later changes. For each callback it walks the key properties. The monica
 * version property goes to the manager's own check. For any other property, the stored value for
 * the callback's resource type is compared with the current value, and the callback is told the
 * new value on the first difference. Afterwards it registers a content listener for the ab center
 * version key and adds a client info listener to the client info manager.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.remoteconfig.ConfigProvider;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;
import java.util.Objects;
import com.valdanor.pinduoduo.clientinfo.ClientInfoManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateManagerTask implements Runnable {
    public final UpdateManager updateManager;

    public UpdateManagerTask(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public void run() {
        // 冷启动时是否存在一些属性上一次和这一次间已经发生了变化
        {
            int sz = updateManager.callbacks == null ? 0 : updateManager.callbacks.size();
            Logger.i("Apollo.UpdateManager", "checkInitLocalProperty. listeners size: %d", sz);
            // When the callback list is null nothing is checked and no listener is registered.
            if (updateManager.callbacks != null) {
                for (UpdateManager.UpdateCallback callback : updateManager.callbacks) {
                    UpdateManager.ResourceType iteResourceType = callback.resourceType;
                    Set<UpdateManager.LocalProperty> keyProperties = callback.keyProperties;
                    // A callback with no key properties is skipped.
                    if (keyProperties == null) {
                        continue;
                    }
                    for (UpdateManager.LocalProperty localProperty : keyProperties) {
                        if (localProperty == UpdateManager.LocalProperty.MONICA_VERSION) {
                            boolean updateFinish = updateManager.checkMonicaVersionUpdate();
                            // A true result from the monica check ends this callback's property
                            // loop; false moves on to the next property.
                            if (updateFinish) {
                                break;
                            }
                        } else {
                            String lastLocal = updateManager.getLocalPropertyKey(iteResourceType, localProperty);
                            String currentLocal = updateManager.getLocalPropertyValue(localProperty);
                            // Empty and null both become null, so a change between them does not
                            // count.
                            if (TextUtils.isEmpty(lastLocal)) {
                                lastLocal = null;
                            }
                            if (TextUtils.isEmpty(currentLocal)) {
                                currentLocal = null;
                            }
                            if (!Objects.equals(lastLocal, currentLocal)) {
                                Logger.i(
                                        "Apollo.UpdateManager",
                                        "checkInitLocalProperty. property %s changes from %s to %s",
                                        localProperty.val,
                                        lastLocal,
                                        currentLocal
                                );
                                callback.onPropertyChanged(localProperty, currentLocal, "coldLaunch");
                                // Only the first changed property of each callback is reported,
                                // with the source "coldLaunch".
                                break;
                            }
                        }
                    }
                }
                RemoteConfig.getInstance()
                        .registerListener(
                                "ab_center.cur_version",
                                false,
                                new ContentChangeListener(updateManager)
                        );
                ClientInfoManager clientInfoManager = ClientInfoManager.getInstance();
                ClientInfoListener clientInfoListener = new ClientInfoListener(updateManager);
                // ClientInfoListener does not override equals, so contains compares this new
                // instance by identity.
                if (!clientInfoManager.listeners.contains(clientInfoListener)) {
                    ((CopyOnWriteArrayList) clientInfoManager.listeners).add(clientInfoListener);
                    Logger.i("ClientInfoManager", "registerChangeListener:" + clientInfoListener);
                }

                ConfigProvider provider = RemoteConfig.provider;
            }
        }
    }
}
