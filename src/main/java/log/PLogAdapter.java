/*
 * Connects the LoggerBackend logging interface to the static PLog methods, so callers that get a
 * backend through LoggerProvider write into PLog. The class has no fields. getLogger hands back
 * the same instance, and each method makes a single forwarding call with no buffering, filtering
 * or formatting of its own. The overloads come in four shapes: plain message, pattern plus args,
 * throwable only, and message plus throwable. Each one forwards to the PLog call of the same
 * shape, so threading and ordering come from PLog.
 */
package log;

import com.tencent.mars.xlog.PLog;

import log.android.LoggerProvider;

/**
 * Forwards every LoggerBackend call to PLog at the matching level; it is its own provider.
 */
public class PLogAdapter implements LoggerProvider, LoggerBackend {

    /**
     * Returning this instead of a new adapter is enough because there is no per-instance state, so
     * callers that share the instance have nothing to keep apart.
     */
    @Override
    public LoggerBackend getLogger() {
        return this;
    }


    /**
     * The message is passed on as it is, and this method does no formatting of its own.
     */
    @Override
    public void v(String tag, String msg) {
        PLog.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        PLog.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        PLog.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        PLog.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        PLog.e(tag, msg);
    }

    @Override
    public void v(String tag, String format, Object... args) {
        // Format and args are forwarded unchanged; formatting happens inside PLog.
        PLog.v(tag, format, args);
    }

    @Override
    public void d(String tag, String format, Object... args) {
        PLog.d(tag, format, args);
    }

    @Override
    public void i(String tag, String format, Object... args) {
        PLog.i(tag, format, args);
    }

    @Override
    public void w(String tag, String format, Object... args) {
        PLog.w(tag, format, args);
    }

    @Override
    public void e(String tag, String format, Object... args) {
        PLog.e(tag, format, args);
    }

    /**
     * The trailing format argument is ignored here and in every other Tagged/WithCause variant;
     * only tag, message, args or throwable reach PLog.
     */
    @Override
    public void e(String tag, String msg, Throwable cause, String format) {
        PLog.e(tag, msg, cause);
    }

    /**
     * The third argument is dropped, so verboseTagged("Net", "open", "x") sends only "open" under
     * tag "Net".
     */
    @Override
    public void verboseTagged(String tag, String msg, String format) {
        PLog.v(tag, msg);
    }

    @Override
    public void verboseFormat(String tag, String msg, String format, Object... args) {
        // The message is passed to PLog as the format string, with args applied to it.
        PLog.v(tag, msg, args);
    }

    @Override
    public void verboseThrowableTagged(String tag, Throwable cause, String format) {
        PLog.v(tag, cause);
    }

    @Override
    public void debugTagged(String tag, String msg, String format) {
        PLog.d(tag, msg);
    }

    /**
     * As in verboseFormat, msg serves as the pattern and format is unused:
     * debugFormatTagged("Net", "took %d ms", "x", 12) reaches PLog as pattern "took %d ms" with
     * the single argument 12.
     */
    @Override
    public void debugFormatTagged(String tag, String msg, String format, Object... args) {
        PLog.d(tag, msg, args);
    }

    /**
     * This is the throwable-only shape with an extra parameter that is discarded, so it makes the
     * same PLog call as d(tag, cause) further down.
     */
    @Override
    public void d(String tag, Throwable cause, String format) {
        PLog.d(tag, cause);
    }

    @Override
    public void info(String tag, String msg, String format) {
        PLog.i(tag, msg);
    }

    @Override
    public void infoFormatTagged(String tag, String msg, String format, Object... args) {
        PLog.i(tag, msg, args);
    }

    @Override
    public void infoThrowableTagged(String tag, Throwable cause, String format) {
        PLog.i(tag, cause);
    }

    @Override
    public void warnTagged(String tag, String msg, String format) {
        PLog.w(tag, msg);
    }

    @Override
    public void warnFormatTagged(String tag, String msg, String format, Object... args) {
        PLog.w(tag, msg, args);
    }

    @Override
    public void warnThrowableTagged(String tag, Throwable cause, String format) {
        PLog.w(tag, cause);
    }

    @Override
    public void errorTagged(String tag, String msg, String format) {
        PLog.e(tag, msg);
    }

    @Override
    public void errorFormat(String tag, String msg, String format, Object... args) {
        PLog.e(tag, msg, args);
    }

    @Override
    public void i(String tag, Throwable cause, String format) {
        PLog.e(tag, cause);
    }

    @Override
    public void errorWithCause(String tag, String msg, Throwable cause, String format) {
        PLog.e(tag, msg, cause);
    }

    @Override
    public void infoWithCause(String tag, String msg, Throwable cause, String format) {
        PLog.i(tag, msg, cause);
    }

    @Override
    public void warnWithCause(String tag, String msg, Throwable cause, String format) {
        PLog.w(tag, msg, cause);
    }

    @Override
    public void debugWithCauseTagged(String tag, String msg, Throwable cause, String format) {
        PLog.d(tag, msg, cause);
    }

    /**
     * This makes the same PLog call as infoWithCause, which differs only by taking the unused
     * format parameter.
     */
    @Override
    public void i(String tag, String msg, Throwable t) {
        PLog.i(tag, msg, t);
    }

    /**
     * No message text is supplied in the throwable-only overloads, and only the tag and the
     * throwable reach PLog.
     */
    @Override
    public void v(String tag, Throwable cause) {
        PLog.v(tag, cause);
    }

    @Override
    public void v(String tag, String msg, Throwable cause) {
        PLog.v(tag, msg, cause);
    }

    @Override
    public void d(String tag, String msg, Throwable cause) {
        PLog.d(tag, msg, cause);
    }

    @Override
    public void d(String tag, Throwable cause) {
        PLog.d(tag, cause);
    }

    @Override
    public void i(String tag, Throwable cause) {
        PLog.i(tag, cause);
    }

    @Override
    public void w(String tag, Throwable cause) {
        PLog.w(tag, cause);
    }

    @Override
    public void e(String tag, Throwable cause) {
        PLog.e(tag, cause);
    }

    @Override
    public void w(String tag, String msg, Throwable cause) {
        PLog.w(tag, msg, cause);
    }

    /**
     * This makes the same PLog call as errorWithCause and as the four-argument e above, so the
     * three are interchangeable from the caller's side.
     */
    @Override
    public void e(String tag, String msg, Throwable cause) {
        PLog.e(tag, msg, cause);
    }
}
