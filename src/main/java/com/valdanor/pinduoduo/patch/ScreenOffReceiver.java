/*
 * Broadcast receiver that unregisters itself from the delivering context on the first broadcast it
 * gets, whatever the action.
 */
package com.valdanor.pinduoduo.patch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is mapped to an empty action rather than dereferenced.
        String action = (intent == null ? "" : intent.getAction());
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        }
        context.unregisterReceiver(this);
    }
}
