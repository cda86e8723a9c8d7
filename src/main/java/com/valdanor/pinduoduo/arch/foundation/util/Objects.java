package com.valdanor.pinduoduo.arch.foundation.util;

/**
 * Null checks for values handed into the foundation.
 */
public final class Objects {
    private Objects() {
    }

    /** Returns the value, or throws NullPointerException when it is null. */
    public static <T> T requireNonNull(T value) {
        // Throws where the value is handed in, not later where it is first used.
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /** Returns the value, or throws NullPointerException with message when it is null. */
    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** Returns the value, or the default when the value is null. */
    public static <T> T nullToDefault(T value, T defaultValue) {
        // The default is returned as it is and may itself be null.
        return value != null ? value : defaultValue;
    }

    /** The text of the value; "null" for null. */
    public static String toString(Object value) {
        return String.valueOf(value);
    }
}
