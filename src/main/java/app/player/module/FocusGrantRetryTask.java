/*
 * When run, dispatches event -99052 through the listener's module, carrying the given int under
 * "int_data" with the external-focus flag false.
 */
package app.player.module;

import android.os.Bundle;

public final class FocusGrantRetryTask implements Runnable {
    public final AudioFocusModule.FocusRetryListener listener;
    public final int data;

    public FocusGrantRetryTask(AudioFocusModule.FocusRetryListener listener, int data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public final void run() {
        // Each run builds a new Bundle, so repeated runs never share one.
        Bundle bundle = new Bundle();
        bundle.putInt("int_data", data);
        bundle.putBoolean("bool_audio_focus_external", false);
        listener.getModule().dispatchEvent(-99052, bundle);
    }
}
