/*
 * Stand-in for the notification events of Huawei's push receiver (HMS), which is not served.
 */
package com.huawei.hms.support.api.push;

public enum Event {
    NOTIFICATION_OPENED,
    NOTIFICATION_CLICK_BTN
}
