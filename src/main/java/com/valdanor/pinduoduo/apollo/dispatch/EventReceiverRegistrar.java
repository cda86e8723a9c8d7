/*
 * Runnable that registers a new EventReceiver of the given dispatcher for broadcasts whose action
 * is the dispatcher's eventAction, using PapmUtils.registerReceiverSafely. Each run creates and
 * registers another receiver instance.
 */
package com.valdanor.pinduoduo.apollo.dispatch;

import android.content.IntentFilter;

import app.obtedor.util.PapmUtils;

import com.valdanor.pinduoduo.arch.config.internal.dispatch.EventDispatcher;

public class EventReceiverRegistrar implements Runnable {

    public final EventDispatcher dispatcher;

    public EventReceiverRegistrar(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(dispatcher.eventAction);

        PapmUtils.registerReceiverSafely(dispatcher.new EventReceiver(), filter);
    }
}
