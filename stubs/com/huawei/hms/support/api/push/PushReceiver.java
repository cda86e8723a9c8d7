/*
 * Stand-in for Huawei's push receiver (HMS), which is not served. HMS Core on the phone sends it
 * tokens, messages and notification events, which it hands to the subclass on the executor a_4;
 * with no HMS Core here none come, and what it receives is dropped.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Executor;

public class PushReceiver extends BroadcastReceiver {
    /** Runs the callbacks. */
    protected Executor a_4;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("PushReceiver", "no HMS Core to read " + intent);
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return true;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onToken(Context context, String token) {
    }
}
