/*
 * Stand-in for Huawei HMS push's message service, which is not served. HMS Core on the phone
 * calls the app's subclass with tokens and messages; with no HMS Core here nothing does, and
 * binding to the service gives no binder.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onTokenError(Exception exception, Bundle bundle) {
    }
}
