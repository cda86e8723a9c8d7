/*
 * Visitor that gives ProgressListener instances the position, duration and buffer percent read
 * from the bundle, then calls onEvent on every visited listener.
 */
package player.event;

import android.os.Bundle;

import player.state.ProgressListener;

public class ProgressDispatch implements ListenerRegistry.ListenerVisitor {
    public final Bundle bundle;
    public final int what;

    public ProgressDispatch(PlayerEventDispatcher dispatcher, Bundle bundle, int what) {
        this.bundle = bundle;
        this.what = what;
    }

    @Override
    public void visit(PlayerListener listener) {
        // A null bundle skips only the progress call; onEvent still runs with the null bundle, and
        // keys missing from a bundle read as 0.
        if (listener instanceof ProgressListener && bundle != null) {
            ((ProgressListener) listener).onProgress(bundle.getLong("long_cur_pos"), bundle.getLong("long_duration"), bundle.getLong("long_buffer_percent"));
        }
        listener.onEvent(what, bundle);
    }
}
