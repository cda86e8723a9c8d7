/*
 * Lists system setting screens, each with a numeric id and a string key, and resolves a screen
 * from either one. Both lookups scan every constant, so ids and keys must stay unique for a lookup
 * to be unambiguous.
 */
package com.valdanor.tormero.permission_setting;

import android.text.TextUtils;

public enum SettingType {

    HOMEPAGE(1, "homepage"),  // 系统设置首页
    AUTO_START(2, "auto_start"),  // 自启动设置
    NOTIFICATION_SETTING(3, "notification_setting"),  // 系统通知设置
    BACKGROUND_RUN_SETTING(4, "background_run_setting"),  // 后台运行权限设置
    RECENT_APP(5, "recent_app"),  // 长按最近任务无法关闭app设置
    WIFI_SETTING(6, "wifi_setting"),  // wifi设置
    SECURITY_CENTER_APP(7, "security_center_app"),  // 进入安全中心APP
    APP_DETAIL(8, "app_detail"),  // APP详情设置页
    BATTERY_OPTIMIZATIONS_IGNORE(9, "battery_optimizations_ignore"),  // 省电策略
    NOTIFICATION_LISTENER(10, "notification_listener"),  // 通知读取权限
    APP_PERMISSION_MANAGE(11, "app_permission_manage"),  // 应用权限管理列表页
    NOTIFICATION_CHANNEL_SETTING(12, "notification_channel_setting"),  // 应用通知管理页
    POWER_SETTING(13, "power_setting"),  // 省电设置
    ALERT_WINDOW(14, "alert_window");  // 允许悬浮窗

    /**
     * Ids run 1 to 14 in declaration order; fromId relies on each being distinct.
     */
    public int typeId;
    public String typeKey;

    SettingType(int typeId) {
        this.typeId = typeId;
    }

    SettingType(int typeId, String typeKey) {
        this.typeId = typeId;
        this.typeKey = typeKey;
    }

    /**
     * Returns the first constant with this id, or null when none matches, for example 0 or 15.
     */
    public static SettingType fromId(int id) {
        for (SettingType type : SettingType.values()) {
            if (type.getTypeId() == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * Uses TextUtils.equals, which treats two nulls as equal, so a null argument would match a
     * constant built without a key; every constant here has one, so null returns null.
     */
    public static SettingType fromKey(String key) {
        for (SettingType type : SettingType.values()) {
            if (TextUtils.equals(type.getTypeKey(), key)) {
                return type;
            }
        }
        return null;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeKey() {
        return typeKey;
    }
}
