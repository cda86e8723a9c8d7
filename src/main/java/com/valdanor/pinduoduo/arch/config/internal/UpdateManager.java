package com.valdanor.pinduoduo.arch.config.internal;

import android.os.Build;
import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.internal.UpdateManagerTask;
import com.valdanor.pinduoduo.apollo.update.ContextTrigger;
import com.valdanor.pinduoduo.arch.config.internal.abexp.ABExpWorker;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.List;
import java.util.Set;

import app.obtedor.util.PapmUtils;

/**
 * Watches the local properties an update depends on (app version, uid, channel, ...) and tells
 * each callback when one of its properties differs from the value saved after the last update.
 */
public class UpdateManager {
    private static final String TAG = "Apollo.UpdateManager";

    public final ContextTrigger trigger;
    public final List<UpdateCallback> callbacks;

    public UpdateManager(ContextTrigger trigger, List<UpdateCallback> callbacks) {
        this.trigger = trigger;
        this.callbacks = callbacks;
    }

    /**
     * Runs the cold-start property check and registers for later changes, on a pool thread.
     */
    public void initAsync() {
        // Returns before the check has run, so callers can't assume the properties were compared
        // yet.
        ThreadPoolDelegate.InstanceHolder.INSTANCE.execute(ThreadBiz.BS, "RemoteConfig#UpdateManagerInit",
                new UpdateManagerTask(this));
    }

    /**
     * When the version announced under "ab_center.cur_version" is newer than the local exp
     * version, the callbacks watching MONICA_VERSION are told; returns whether any was.
     */
    public boolean checkMonicaVersionUpdate() {
        // An empty or unparsable announcement parses to 0, which can't be newer unless the local
        // version is negative.
        long announced = parse(RemoteConfig.getInstance().getString("ab_center.cur_version", ""));
        long local = ABExpWorker.readMonicaVersion(trigger);
        Logger.i(TAG, "checkMonicaVersionUpdate announced: " + announced + " local: " + local);
        // Equal versions do nothing either, e.g. announced 7 with local 7.
        if (announced <= local) {
            return false;
        }
        boolean notified = false;
        // Every callback watching MONICA_VERSION is told, whatever its resourceType; callbacks
        // with null keyProperties are skipped.
        for (UpdateCallback callback : callbacks) {
            if (callback.keyProperties != null && callback.keyProperties.contains(LocalProperty.MONICA_VERSION)) {
                // newValue is the announced version, not the local one.
                callback.onPropertyChanged(LocalProperty.MONICA_VERSION, String.valueOf(announced), "monicaVersionChange");
                notified = true;
            }
        }
        return notified;
    }

    /**
     * The value of the property saved after the last update of the resource, null if none.
     */
    public String getLocalPropertyKey(ResourceType resourceType, LocalProperty property) {
        return PapmUtils.getConfigInstance().getString(storeKey(resourceType, property), null);
    }

    /**
     * The property's value now; null when it is unknown.
     */
    public String getLocalPropertyValue(LocalProperty property) {
        switch (property) {
            case APP_VERSION:
                return Foundation.instance().appTools().versionName();
            case ROM_VERSION:
                return Build.DISPLAY;
            case MONICA_VERSION:
                return String.valueOf(ABExpWorker.readMonicaVersion(trigger));
            case UID:
                return RemoteConfig.provider.getClientId();
            case CHANNEL:
                return Foundation.instance().appTools().channelComposite();
            case PDD_ID:
                return Foundation.instance().appTools().deviceId();
            default:
                // CITY has no case, so it always reads null here.
                return null;
        }
    }

    /**
     * Saves the current value of every property the resource's callbacks watch.
     */
    public void updateAllLocalProperty(ResourceType resourceType) {
        // Values are read at save time, so call this only after the update has been applied.
        for (UpdateCallback callback : callbacks) {
            if (callback.resourceType != resourceType || callback.keyProperties == null) {
                continue;
            }
            for (LocalProperty property : callback.keyProperties) {
                // A property watched by two callbacks of the same resource is written twice with
                // the same value.
                PapmUtils.getConfigInstance().putString(storeKey(resourceType, property), getLocalPropertyValue(property));
            }
        }
    }

    private static String storeKey(ResourceType resourceType, LocalProperty property) {
        // E.g. MONICA with APP_VERSION gives "update_manager_MONICA_app_version".
        return "update_manager_" + resourceType.name() + "_" + property.val;
    }

    private static long parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            // The value is trimmed first, so " 12 " gives 12, while "1.5" or "abc" give 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public enum LocalProperty {
        APP_VERSION("app_version"),
        ROM_VERSION("rom_version"),
        MONICA_VERSION("monica_version"),
        UID("uid"),
        CITY("city"),
        CHANNEL("channel"),
        PDD_ID("pdd_id");

        public final String val;

        LocalProperty(String val) {
            this.val = val;
        }
    }

    public enum ResourceType {
        MONICA
    }

    /**
     * Told when a watched property changed; source says what noticed it.
     */
    public abstract static class UpdateCallback {
        public final ResourceType resourceType;
        /**
         * Null means the callback watches nothing and both loops in UpdateManager skip it.
         */
        public Set<LocalProperty> keyProperties;
        /**
         * The watched properties that follow the signed-in user.
         */
        public Set<LocalProperty> userProperties;

        public UpdateCallback(ResourceType resourceType) {
            this.resourceType = resourceType;
        }

        public abstract void onPropertyChanged(LocalProperty property, String newValue, String source);
    }
}
