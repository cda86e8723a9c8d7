/*
 * Stand-in for vivo push's message receiver, which is not served. vivo's push service on the phone
 * sends it the registration id and clicked notifications, which it hands to the subclass; with no
 * vivo push service here none come, and what it receives is dropped.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OpenClientPushMessage", "no vivo push service to read " + intent);
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
