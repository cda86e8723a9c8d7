/*
 * Bare Android Service; onBind returns null, so clients that bind to it receive no binder.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class PlayerSessionService extends Service {


    public PlayerSessionService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
