package com.valdanor.pinduoduo.push.base;

/**
 * The extras a push event carries, each under its name: the token on registering, the content of a
 * message or clicked notification, the error code and message on a failure.
 */
public enum ReceiverKey {
    /**
     * Extras are keyed by name(), so renaming a constant breaks senders and receivers alike.
     */
    Token,
    Content,
    ErrorCode,
    ErrorMessage
}
