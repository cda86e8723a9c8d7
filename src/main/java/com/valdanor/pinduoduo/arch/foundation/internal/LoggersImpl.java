/*
 * Builds tagged loggers that pass each call through two layers: an outer wrapper asks the current
 * print policy whether a priority level may print, and an inner logger turns every call into one
 * log(priority, throwable, tag, message, extras) call on the current backend. The backend and the
 * policy are both read from this object's fields at call time, so replaceImpl and
 * replacePrintPolicy also change loggers that were handed out earlier. The default policy ignores
 * the level and prints only when the visible-anyway flag is set or the environment is not prod.
 * JSON calls serialise with a Gson taken from the supplier on each call.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.pinduoduo.arch.foundation.Environment;
import com.valdanor.pinduoduo.arch.foundation.Loggers;
import com.valdanor.pinduoduo.arch.foundation.Loggers.Logger;
import com.valdanor.pinduoduo.arch.foundation.Loggers.PrintPolicy;
import com.valdanor.pinduoduo.arch.foundation.Loggers.TagLogger;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;
import com.valdanor.pinduoduo.arch.foundation.internal.support.LogcatLogger;

/**
 * 日志功能实现
 */
public class LoggersImpl implements Loggers
{
    private final Environment env;
    private final Supplier<Gson> supplier;
    private final TagLogger defaultLog;
    /**
     * Volatile so a flag set by setVisibleAnyway on one thread is seen by policy checks on other
     * threads without a lock.
     */
    private volatile boolean visitAnyway = false;
    /**
     * Backend that every tag logger forwards to; it starts as the logcat logger and is changed
     * only through replaceImpl.
     */
    private Logger impl = LogcatLogger.INSTANCE;
    /**
     * Example: in prod with the flag false, visible returns false for every level, so no call
     * reaches the backend.
     */
    private PrintPolicy allow = new PrintPolicy() {
        @Override
        public boolean visible(int level) {
            boolean visibleAnyway = visitAnyway;
            return visibleAnyway || !env.isProd();
        }
    };

    public LoggersImpl(
            Environment env,
            Supplier<Gson> supplier
    ) {
        this.env = env;
        this.supplier = supplier;
        // Must come after the supplier is assigned, because tag passes the supplier field to the
        // inner logger it builds.
        defaultLog = tag("default");
    }

    @Override
    public TagLogger defaultLog() {
        return defaultLog;
    }

    @Override
    public synchronized Loggers replaceImpl(
            Function<Logger, Logger> impl)
    {
        // The function receives the current backend so it can wrap it instead of dropping it;
        // synchronized so two concurrent replacements chain onto each other and neither is lost.
        this.impl = Objects.requireNonNull(Objects.requireNonNull(impl).apply(this.impl));
        return this;
    }

    @Override
    public synchronized Loggers replacePrintPolicy(
            Function<PrintPolicy, PrintPolicy> allow) {
        // Same pattern as replaceImpl: the function gets the current policy so a new policy can
        // delegate to it.
        this.allow = Objects.requireNonNull(Objects.requireNonNull(allow).apply(this.allow));
        return this;
    }


    @Override
    public Loggers setVisibleAnyway(boolean visibleAnyway) {
        // Not synchronized; it relies on the field being volatile.
        this.visitAnyway = visibleAnyway;
        return this;
    }

    @Override
    public TagLogger tag(@Nullable final String tag) {
        // A null tag becomes the text "null", so the inner logger never stores a null tag.
        final String safeTag = tag == null ? "null" : tag;
        // A new pair of loggers is built on each call; nothing is cached, so two calls with the
        // same tag return two distinct objects.
        return new VisibilityTagLogger(
                new AbstractTagLogger(safeTag, supplier)
                {
                    @Override
                    public void log(int level, @Nullable Throwable throwable, String tag, String message, Object... extras)
                    {
                        // The message goes through requireNonNull, while the throwable and extras
                        // are passed on unchanged.
                        impl.log(
                                level,
                                throwable,
                                tag,
                                Objects.requireNonNull(message),
                                extras);
                    }
                }
        )
        {
            @Override
            public boolean allow(int level)
            {
                // Reads the allow field at each check, so a policy replaced later applies to this
                // logger as well.
                return allow.visible(level);
            }
        };
    }


    /**
     * Maps each level method to the single abstract log call with a fixed android.util.Log
     * priority and the stored tag. Methods that take an Object message send Objects.toString of it
     * with no extras. Every method returns this for chaining.
     */
    public static abstract class AbstractTagLogger implements TagLogger {
        private final String tag;
        private final Supplier<Gson> supplier;

        public AbstractTagLogger(String tag, Supplier<Gson> supplier) {
            this.tag = tag;
            this.supplier = supplier;
        }

        @Override
        public TagLogger d(String format, Object... extras) {
            log(Log.DEBUG, null, tag, format, extras);
            return this;
        }

        @Override
        public TagLogger e(String format, Object... extras) {
            log(Log.ERROR, null, tag, format, extras);
            return this;
        }

        @Override
        public TagLogger i(String format, Object... extras) {
            log(Log.INFO, null, tag, format, extras);
            return this;
        }

        @Override
        public TagLogger json(Object object) {
            // With no priority given, JSON is logged at DEBUG.
            return json(Log.DEBUG, object);
        }

        @Override
        public TagLogger w(String format, Object... extras) {
            log(Log.WARN, null, tag, format, extras);
            return this;
        }

        @Override
        public TagLogger wtf(String format, Object... extras) {
            log(Log.ASSERT, null, tag, format, extras);
            return this;
        }

        /**
         * The one hook a subclass must implement; every level method in this class ends up here.
         */
        abstract public void log(int priority, @Nullable Throwable throwable, String tag, String message, Object... extras);

        @Override
        public TagLogger d(@Nullable Object msg) {
            log(Log.DEBUG, null, tag, Objects.toString(msg));
            return this;
        }

        @Override
        public TagLogger e(@Nullable Object msg) {
            log(Log.ERROR, null, tag, Objects.toString(msg));
            return this;
        }

        @Override
        public TagLogger i(@Nullable Object msg) {
            log(Log.INFO, null, tag, Objects.toString(msg));
            return this;
        }

        @Override
        public TagLogger json(int priority, Object object) {
            // The Gson is fetched on every call instead of being kept, and the JSON text is sent
            // as the message with no extras.
            log(priority, null, tag, supplier.get().toJson(object));
            return this;
        }

        @Override
        public TagLogger w(@Nullable Object msg) {
            log(Log.WARN, null, tag, Objects.toString(msg));
            return this;
        }

        @Override
        public TagLogger wtf(@Nullable Object msg) {
            log(Log.ASSERT, null, tag, Objects.toString(msg));
            return this;
        }

        @Override
        public TagLogger e(@Nullable Throwable throwable, String format, Object... extras) {
            log(Log.ERROR, throwable, tag, format, extras);
            return this;
        }

        @Override
        public TagLogger w(@Nullable Throwable throwable, String format, Object... extras) {
            log(Log.WARN, throwable, tag, format, extras);
            return this;
        }

        @Override
        public TagLogger wtf(@Nullable Throwable throwable, String format, Object... extras) {
            log(Log.ASSERT, throwable, tag, format, extras);
            return this;
        }
    }

    /**
     * Each method asks allow for the same priority the delegate would log at, and calls the
     * delegate only if that returns true. It returns itself rather than the delegate, so chained
     * calls stay filtered.
     */
    public static abstract class VisibilityTagLogger implements TagLogger
    {
        public final TagLogger delegate;

        public VisibilityTagLogger(TagLogger delegate) {
            this.delegate = delegate;
        }

        public abstract boolean allow(int priority);

        @Override
        public TagLogger d(String format, Object... extras) {
            if (allow(Log.DEBUG)) {
                delegate.d(format, extras);
            }
            return this;
        }

        @Override
        public TagLogger e(String format, Object... extras) {
            if (allow(Log.ERROR)) {
                delegate.e(format, extras);
            }
            return this;
        }

        @Override
        public TagLogger i(String format, Object... extras) {
            if (allow(Log.INFO)) {
                delegate.i(format, extras);
            }
            return this;
        }

        @Override
        public TagLogger json(
                Object object)
        {
            // Checked at DEBUG, which matches the priority the inner logger uses for json(Object).
            if (allow(Log.DEBUG)) {
                delegate.json(object);
            }
            return this;
        }

        @Override
        public TagLogger w(String format, Object... extras) {
            if (allow(Log.WARN)) {
                delegate.w(format, extras);
            }
            return this;
        }

        @Override
        public TagLogger wtf(String format, Object... extras) {
            if (allow(Log.ASSERT)) {
                delegate.wtf(format, extras);
            }
            return this;
        }

        @Override
        public TagLogger d(@Nullable Object msg) {
            if (allow(Log.DEBUG)) {
                delegate.d(msg);
            }
            return this;
        }

        @Override
        public TagLogger e(@Nullable Object msg) {
            if (allow(Log.ERROR)) {
                delegate.e(msg);
            }
            return this;
        }

        @Override
        public TagLogger i(@Nullable Object msg) {
            if (allow(Log.INFO)) {
                delegate.i(msg);
            }
            return this;
        }

        @Override
        public TagLogger json(int priority, Object object) {
            // Unlike the other methods, the level checked here is the priority the caller passed.
            if (allow(priority)) {
                delegate.json(priority, object);
            }
            return this;
        }

        @Override
        public TagLogger w(@Nullable Object msg) {
            if (allow(Log.WARN)) {
                delegate.w(msg);
            }
            return this;
        }

        @Override
        public TagLogger wtf(@Nullable Object msg) {
            if (allow(Log.ASSERT)) {
                delegate.wtf(msg);
            }
            return this;
        }

        @Override
        public TagLogger e(@Nullable Throwable throwable, String format, Object... extras) {
            if (allow(Log.ERROR)) {
                // Calls that carry a throwable are filtered by the same level as the plain ones.
                delegate.e(throwable, format, extras);
            }
            return this;
        }

        @Override
        public TagLogger w(@Nullable Throwable throwable, String format, Object... extras) {
            if (allow(Log.WARN)) {
                delegate.w(throwable, format, extras);
            }
            return this;
        }

        @Override
        public TagLogger wtf(@Nullable Throwable throwable, String format, Object... extras) {
            if (allow(Log.ASSERT)) {
                delegate.wtf(throwable, format, extras);
            }
            return this;
        }
    }
}
