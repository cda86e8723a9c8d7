package com.valdanor.pinduoduo.arch.foundation;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.foundation.function.Function;

/**
 * Tagged loggers of the foundation, with a replaceable output and print policy.
 */
public interface Loggers {
    TagLogger defaultLog();

    /** Replaces the output with what impl makes of the current one. */
    Loggers replaceImpl(Function<Logger, Logger> impl);

    /** Replaces the print policy with what allow makes of the current one. */
    Loggers replacePrintPolicy(Function<PrintPolicy, PrintPolicy> allow);

    Loggers setVisibleAnyway(boolean visibleAnyway);

    /**
     * The tag may be null.
     */
    TagLogger tag(@Nullable String tag);

    /** Writes one line at an android.util.Log priority; returns what was written. */
    interface Logger {
        int log(int priority, @Nullable Throwable throwable, String tag, String format, Object[] args);
    }

    /** Decides whether lines of a priority are printed. */
    interface PrintPolicy {
        /**
         * level is an android.util.Log priority, the same scale that Logger.log takes.
         */
        boolean visible(int level);
    }

    /** A logger bound to one tag; every call returns the logger for chaining. */
    interface TagLogger {
        TagLogger d(String format, Object... extras);

        TagLogger e(String format, Object... extras);

        TagLogger i(String format, Object... extras);

        TagLogger w(String format, Object... extras);

        TagLogger wtf(String format, Object... extras);

        /**
         * Logs the object as JSON; the overload below also takes the priority.
         */
        TagLogger json(Object object);

        TagLogger json(int priority, Object object);

        /**
         * msg may be null.
         */
        TagLogger d(@Nullable Object msg);

        TagLogger e(@Nullable Object msg);

        TagLogger i(@Nullable Object msg);

        TagLogger w(@Nullable Object msg);

        TagLogger wtf(@Nullable Object msg);

        /**
         * throwable may be null, as in the w and wtf overloads.
         */
        TagLogger e(@Nullable Throwable throwable, String format, Object... extras);

        TagLogger w(@Nullable Throwable throwable, String format, Object... extras);

        TagLogger wtf(@Nullable Throwable throwable, String format, Object... extras);
    }
}
