/*
 * A service whose callbacks only log their own names under one tag and then defer to the base
 * Service, doing no work of its own.
 */
package com.valdanor.tormero.base.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.valdanor.core.log.Logger

class PushProcessService : Service() {
    companion object {
        private const val TAG = "PushProcessService"
    }

    override fun onBind(intent: Intent): IBinder? {
        Logger.i(TAG, "onBind")
        // Returning null means a bind request gives clients no IBinder.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.i(TAG, "onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.i(TAG, "onStartCommand")
        // Keeps whatever restart mode the base Service picks if the process is killed.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.i(TAG, "onDestroy")
    }

}
