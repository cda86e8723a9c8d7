/*
 * Sends event -99052 through the listener's module on each run, with the stored int under
 * "int_data" and "bool_audio_focus_external" false.
 */
package app.player.module;

import android.os.Bundle;

public final class FocusGrantTask implements Runnable {
    public final AudioFocusModule.FocusGrantListener listener;
    public final int data;

    public FocusGrantTask(AudioFocusModule.FocusGrantListener listener, int data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public final void run() {
        // A fresh Bundle per run keeps each dispatch's data separate.
        Bundle bundle = new Bundle();
        bundle.putInt("int_data", this.data);
        bundle.putBoolean("bool_audio_focus_external", false);
        listener.getModule().dispatchEvent(-99052, bundle);
    }
}
