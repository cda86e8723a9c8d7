/*
 * Maps each permission kind to a fixed string key and looks a kind up from that key. The key is
 * the only link between a string and a constant, so renaming a key changes which strings resolve.
 */
package com.valdanor.tormero.permission_setting;

import android.text.TextUtils;

public enum PermissionType {

    AUTO_START("auto_start"),
    NOTIFICATION("notification"),
    NOTIFICATION_SWITCH("notification_switch"),
    BACKGROUND_RUN("background_run"),
    /**
     * The key differs from the constant name, so lookups must use "multi_task_lock", not
     * "recent_app".
     */
    RECENT_APP("multi_task_lock"),
    WIFI_CONNECT_ALWAYS("wifi_connect_always"),
    BATTERY_OPTIMIZATIONS_IGNORE("battery_optimizations_ignore"),
    NOTIFICATION_LISTENER("notification_listener"),
    NOTIFICATION_CHANNEL_SOUND("notification_channel_sound"),
    DND("dnd"),
    PERMISSION_MANAGE("permission_manage");

    public String typeKey;

    PermissionType(String key) {
        this.typeKey = key;
    }

    /**
     * Scans all constants in order and returns the first whose key equals the argument; an unknown
     * or null key yields null.
     */
    public static PermissionType fromKey(String key) {
        for (PermissionType type : PermissionType.values()) {
            if (TextUtils.equals(type.getTypeKey(), key)) {
                return type;
            }
        }
        return null;
    }

    public String getTypeKey() {
        return typeKey;
    }

}
