package com.valdanor.pinduoduo.common.util;

import java.util.UUID;

/**
 * Ids that tell log records apart.
 */
public final class LogIdUtils {
    private LogIdUtils() {
    }

    /** A new random id for one log record. */
    public static String generate() {
        // A random version 4 UUID: 36 characters, lower-case hex in five hyphenated groups.
        return UUID.randomUUID().toString();
    }
}
