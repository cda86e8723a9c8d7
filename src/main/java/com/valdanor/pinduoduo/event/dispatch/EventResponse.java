/*
 * Result handed back through ResponseCallback: a numeric code and a string body, both public and
 * mutable.
 */
package com.valdanor.pinduoduo.event.dispatch;

public class EventResponse {
    public int code;
    public String body;

    /**
     * Leaves code at 0 and body null until the fields are set directly.
     */
    public EventResponse() {
    }

    public EventResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() {
        return "EventResponse{" +
                "code=" + code +
                ", body='" + body + '\'' +
                ", throwable=" + null +
                '}';
    }
}
