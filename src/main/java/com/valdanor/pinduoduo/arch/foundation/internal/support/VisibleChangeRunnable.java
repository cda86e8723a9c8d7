/*
 * Notifies an AppStateListener that the app has become visible, as a Runnable that can be posted
 * or scheduled.
 */
package com.valdanor.pinduoduo.arch.foundation.internal.support;

import com.valdanor.pinduoduo.arch.foundation.AppTools;

public final class VisibleChangeRunnable implements Runnable {

    public final AppTools.AppStateListener listener;

    public VisibleChangeRunnable(AppTools.AppStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The argument is always true, so no path here reports a hidden state.
        listener.onVisibleChange(true);
    }
}
