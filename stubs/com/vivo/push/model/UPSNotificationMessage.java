/*
 * Stand-in for vivo push's notification message, which is not served: its content.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String content;

    /**
     * Nothing in this stub ever sets content, so this always gives null. In vivo's SDK the message
     * is filled from the push it received.
     */
    public String getContent() {
        return content;
    }
}
