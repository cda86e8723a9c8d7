package com.valdanor.pinduoduo.event;

import android.text.TextUtils;

import com.valdanor.pinduoduo.event.center.EventCenter;
import com.valdanor.pinduoduo.event.center.EventDispatchTask;
import com.valdanor.pinduoduo.event.model.EventData;
import com.valdanor.pinduoduo.event.thread.EventThreads;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the fields of one tracking event (op, page_sn, page_el_sn, ...) and sends it through
 * EventCenter on the event thread.
 */
public class EventBuilder {
    /**
     * Public and mutable; send copies it, so later changes do not reach an event already sent.
     */
    public final Map<String, String> params = new HashMap<>(32);

    /** An empty key or a null value is left out. */
    public EventBuilder put(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public EventBuilder append(String key, String value) {
        return put(key, value);
    }

    /**
     * Skips put's checks, which is fine as the value is never null; it replaces any earlier
     * page_el_sn, e.g. pageElSn(99) stores "99".
     */
    public EventBuilder pageElSn(int elSn) {
        params.put("page_el_sn", String.valueOf(elSn));
        return this;
    }

    public EventBuilder setPageElSn(int elSn) {
        return pageElSn(elSn);
    }

    public EventBuilder elSn(int elSn) {
        return pageElSn(elSn);
    }

    public void send() {
        // The url passed on is null, so EventDispatchTask takes the delegate's url; the builder
        // keeps its params and can be sent again.
        EventData event = new EventData(new HashMap<>(params), false, false, null);
        EventThreads.eventThread.handler.post(new EventDispatchTask(EventCenter.SingletonHolder.INSTANCE, null, event));
    }
}
