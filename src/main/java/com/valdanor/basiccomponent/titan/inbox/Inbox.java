package com.valdanor.basiccomponent.titan.inbox;

/**
 * Receives the inbox messages (the old push type) of the inbox type it is registered for.
 */
public interface Inbox {
    void didReceiveMessage(InboxMessage message);
}
