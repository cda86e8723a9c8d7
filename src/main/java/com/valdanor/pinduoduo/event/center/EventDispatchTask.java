package com.valdanor.pinduoduo.event.center;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.event.delegate.EventDelegateImpl;
import com.valdanor.pinduoduo.event.delegate.EventDelegateProvider;
import com.valdanor.pinduoduo.event.listener.EventListener;
import com.valdanor.pinduoduo.event.listener.EventListenerHub;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.model.EventData;

import java.util.Map;

/**
 * Completes one event and hands it to EventCenter: the url (given, or the delegate's), the
 * delegate's rewrite, its common params (keys the event already has are kept), priority and
 * importance; listeners hear of it first. Without a delegate the event is dropped.
 */
public final class EventDispatchTask implements Runnable {
    public final EventCenter center;
    @Nullable
    public final String url;
    public final EventData event;

    public EventDispatchTask(@NonNull EventCenter center, @Nullable String url, @NonNull EventData event) {
        this.center = center;
        this.url = url;
        this.event = event;
    }

    @Override
    public void run() {
        // Looked up on each run, so a delegate set after the event was queued is still used.
        EventDelegateImpl delegate = EventDelegateProvider.getDelegate();
        if (delegate == null) {
            EventLog.info("Event.EventCenter", "no delegate, drop " + event);
            return;
        }
        // A null or empty url takes the delegate's url for this event; the rewrite then applies in
        // both cases.
        String target = TextUtils.isEmpty(url) ? delegate.getUrlWithEvent(event) : url;
        target = delegate.getRewriteUrl(target, event);
        // Common params are looked up with the rewritten url and written into event.data itself;
        // e.g. data {op=click} with common {op=x, uid=1} becomes {op=click, uid=1}.
        for (Map.Entry<String, String> entry : delegate.getCommonParamsWithEvent(target, event).entrySet()) {
            if (!event.data.containsKey(entry.getKey())) {
                event.data.put(entry.getKey(), entry.getValue());
            }
        }
        int priority = delegate.getPriorityWithEvent(target, event);
        delegate.willPublishEvent(target, delegate.getImportanceOfEvent(event), event);
        // Listeners see the completed event, after common params and willPublishEvent, and before
        // dispatch.
        for (EventListener listener : EventListenerHub.HubHolder.INSTANCE.listeners) {
            listener.onEvent(event);
        }
        center.dispatch(target, priority, event);
    }
}
