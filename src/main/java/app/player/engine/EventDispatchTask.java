/*
 * Runnable that captures an event code and bundle and, when run, passes both to the event handler
 * of the poster's controller, on whichever thread runs it.
 */
package app.player.engine;

import android.os.Bundle;

public class EventDispatchTask implements Runnable {
    public final InnerEventPoster owner;
    public final Bundle extras;
    public final int what;

    public EventDispatchTask(InnerEventPoster poster, int what, Bundle extra) {
        this.owner = poster;
        this.what = what;
        this.extras = extra;
    }

    @Override
    public void run() {
        InnerEventPoster poster = this.owner;
        poster.controller.eventHandler.handleEvent(what, extras);
    }
}
