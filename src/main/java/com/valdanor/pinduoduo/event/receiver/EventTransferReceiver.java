package com.valdanor.pinduoduo.event.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.event.center.EventCenter;
import com.valdanor.pinduoduo.event.model.EventData;
import com.valdanor.pinduoduo.event.thread.EventThreads;

/**
 * Takes an event that another process of the app handed over (EventCenter.dispatch) and
 * dispatches it here, on the event thread.
 */
public class EventTransferReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String url = intent.getStringExtra("url");
        // A missing priority is read as 0.
        final int priority = intent.getIntExtra("priority", 0);
        final EventData event = intent.getParcelableExtra("event");
        // An intent without url or event is dropped.
        if (url == null || event == null) {
            return;
        }
        // onReceive runs on the main thread; dispatch moves to the event thread like every other
        // event.
        EventThreads.eventThread.handler.post(new Runnable() {
            @Override
            public void run() {
                EventCenter.SingletonHolder.INSTANCE.dispatch(url, priority, event);
            }
        });
    }
}
