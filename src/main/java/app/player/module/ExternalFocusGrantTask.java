/*
 * When run, dispatches event -99052 through the listener's module with the given int under
 * "int_data" and the external-focus flag set to true.
 */
package app.player.module;

import android.os.Bundle;

public final class ExternalFocusGrantTask implements Runnable {
    public final AudioFocusModule.ExternalFocusListener listener;
    public final int data;

    public ExternalFocusGrantTask(AudioFocusModule.ExternalFocusListener listener, int data) {
        this.listener = listener;
        this.data = data;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("int_data", data);
        // True here is what sets this task apart from FocusGrantTask and FocusGrantRetryTask,
        // which both send false.
        bundle.putBoolean("bool_audio_focus_external", true);
        listener.getModule().dispatchEvent(-99052, bundle);
    }
}
