/*
 * Applies a component change broadcast by another process to the shared localComponentMap of a
 * DefaultLocalCompInfoManager, then tells that manager's listeners. run reads the sender's process
 * name, the component info and the event type from the intent extras. It drops broadcasts from the
 * current process, then adds, removes or patches the map entry keyed by uniqueName. Every listener
 * callback gets false as its last argument. Any exception is caught and logged, so a malformed
 * intent never escapes to the thread running the task.
 */
package com.valdanor.pinduoduo.vita.comp.local;

import android.content.Intent;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.local.DefaultLocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.VersionUtils;
import com.valdanor.pinduoduo.basekit.commonutil.AppUtils;

import java.util.List;

public final class LocalCompBroadcastTask implements Runnable {
    public final DefaultLocalCompInfoManager receiver;
    public final Intent intent;

    public LocalCompBroadcastTask(DefaultLocalCompInfoManager receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            String processName = (String) intent.getSerializableExtra("sub_process_name");
            // TextUtils.equals treats two nulls as equal, so a missing sender name is skipped only
            // when the current process name is also null.
            if (TextUtils.equals(processName, AppUtils.getProcessName(VitaContext.getApplication().getApplicationContext()))) {
                Logger.d("Vita.DefaultLocalCompInfoManager", "onReceive broadcast from current process");
                return;
            }
            LocalComponentInfo newComp = (LocalComponentInfo) intent.getSerializableExtra("comp_info");
            if (newComp == null) {
                Logger.w("Vita.DefaultLocalCompInfoManager", "onReceive broadcast with null comp info");
                return;
            }
            String eventType = (String) intent.getSerializableExtra("intent_key_event_type");
            Logger.i("Vita.DefaultLocalCompInfoManager", "onReceive broadcast from process: %s, eventType: %s, with comp: %s", processName, eventType, newComp);
            if (TextUtils.equals(eventType, "update_event")) {
                // The old entry is read before the put, so listeners can tell a first add (no old
                // entry) from a version change of an existing one.
                LocalComponentInfo oldV = receiver.localComponentMap.get(newComp.uniqueName);
                receiver.localComponentMap.put(newComp.uniqueName, newComp);
                // Callbacks run over the list returned by collectListeners rather than the
                // manager's own collection, and null entries in it are skipped.
                List<LocalCompInfoManager.Listener> copiedListeners = receiver.collectListeners();
                for (LocalCompInfoManager.Listener listener : copiedListeners) {
                    if (listener == null) {
                        continue;
                    }
                    if (oldV != null) {
                        // Only a true result from largerVersion(oldV.version, newComp.version) is
                        // reported as an upgrade; every other result, including any tie, goes to
                        // onCompDowngrade.
                        if (VersionUtils.largerVersion(oldV.version, newComp.version)) {
                            listener.onCompUpgrade(oldV, newComp, false);
                        } else {
                            listener.onCompDowngrade(oldV, newComp, false);
                        }
                    } else {
                        listener.onCompAdd(newComp, false);
                    }
                }
            } else if (TextUtils.equals(eventType, "remove_event")) {
                // Listeners are called only if an entry was actually removed; a remove for an
                // unknown name returns silently. They receive the broadcast object, not the
                // removed entry.
                LocalComponentInfo old = receiver.localComponentMap.remove(newComp.uniqueName);
                if (old == null) {
                    return;
                }
                List<LocalCompInfoManager.Listener> copiedListeners = receiver.collectListeners();
                for (LocalCompInfoManager.Listener listener : copiedListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onCompRemove(newComp, false);
                }
            } else if (TextUtils.equals(eventType, "upgrade_type_event")) {
                // Only the four upgrade and patch fields are copied onto the existing entry; its
                // version stays unchanged. Nothing is inserted when no entry exists, and no
                // listener is called for this event.
                LocalComponentInfo lastCompInfo = receiver.localComponentMap.get(newComp.uniqueName);
                if (lastCompInfo != null) {
                    Logger.i("Vita.DefaultLocalCompInfoManager", "updateLocalComponentList lastVersion: %s", lastCompInfo.version);
                    lastCompInfo.upgradeType = newComp.upgradeType;
                    lastCompInfo.mcmGroupEnName = newComp.mcmGroupEnName;
                    lastCompInfo.isFileSeparatePatching = newComp.isFileSeparatePatching;
                    lastCompInfo.isUsedFileSeparatePatch = newComp.isUsedFileSeparatePatch;
                    receiver.localComponentMap.put(lastCompInfo.uniqueName, lastCompInfo);
                }
            }
        } catch (Exception e) {
            // Class cast failures on the intent extras also land here, so a bad event is logged
            // and ignored.
            Logger.e("Vita.DefaultLocalCompInfoManager", "updateLocalComponentList exception", e);
        }
    }
}
