/*
 * Visitor for the listener registry; each listener it visits gets onResult with the stored code
 * and bundle, unlike EventDispatch.
 */
package player.event;

import android.os.Bundle;

public class MessageDispatch implements ListenerRegistry.ListenerVisitor {
    public final int what;
    public final Bundle data;


    public MessageDispatch(PlayerEventDispatcher dispatcher, int what, Bundle data) {
        this.what = what;
        this.data = data;
    }

    @Override
    public void visit(PlayerListener listener) {
        listener.onResult(what, data);
    }
}
