/*
 * Shows message as a short toast using the current application's context; Android requires a toast
 * to be shown from a Looper thread, usually the main one.
 */
package com.valdanor.pinduoduo.vita.comp.task;

import android.app.PddActivityThread;
import android.widget.Toast;

public final class ToastTask implements Runnable {

    public final String message;

    public ToastTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(PddActivityThread.currentApplication().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
