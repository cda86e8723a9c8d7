/*
 * Mutable data carrier that names an event, its tag and optional string extras, passed to
 * EventHandler.handle.
 */
package com.valdanor.pinduoduo.event.dispatch;

import java.util.Map;

public class EventRequest {
    public String eventName;
    public String eventTag;
    /**
     * Stored by reference as given, so later changes to the caller's map show up here.
     */
    public Map<String, String> extras;

    public EventRequest(String eventName, String eventTag, Map<String, String> extras, boolean shouldReport) {
        this.eventName = eventName;
        this.eventTag = eventTag;
        this.extras = extras;
    }
}
