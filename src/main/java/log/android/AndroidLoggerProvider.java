/*
 * Adapts LoggerBackend onto android.util.Log: getLogger builds an anonymous backend in which every
 * method picks one Log level and forwards to it, keeping no state. The methods share three rules.
 * A null tag drops the call silently. Overloads that log only a message or a format string also
 * drop the call when that string is null, while overloads that carry a throwable turn a null
 * message into an empty one so the stack trace is still written. Format overloads run
 * String.format before handing the text to Log, and no method passes its extra argument on.
 */
package log.android;

import android.util.Log;

import log.LoggerBackend;

/**
 * 基于 android.util.Log 的日志实现
 */
public class AndroidLoggerProvider implements LoggerProvider {
    @Override
    public LoggerBackend getLogger() {
        // The anonymous class holds no fields, so any two backends from this provider behave
        // identically.
        return new LoggerBackend() {
            @Override
            public void errorFormat(String tag, String format, String extra, Object... args) {
                // The format check matters because String.format throws NullPointerException on a
                // null format; returning early keeps a missing format from crashing the caller.
                if (tag == null || format == null) {
                    return;
                }
                // Formatting happens here, so a bad pattern surfaces as an exception in the
                // caller: errorFormat("T", "%s=%s", null, "id") lacks a second argument and throws
                // MissingFormatArgumentException, while errorFormat("T", "id=%d", "x", 5) logs
                // "id=5" with "x" dropped.
                Log.e(tag, String.format(format, args));
            }

            @Override
            public void info(String tag, String format, String str) {
                if (tag == null || format == null) {
                    return;
                }
                // The format string is written verbatim and str is never read, so info("T",
                // "a=%s", "1") logs "a=%s".
                Log.i(tag, format);
            }

            @Override
            public void verboseFormat(String tag, String format, String extra, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                Log.v(tag, String.format(format, args));
            }

            @Override
            public void d(String tag, String content) {
                // A null content is dropped rather than logged as an empty entry.
                if (tag == null || content == null) {
                    return;
                }
                Log.d(tag, content);

            }

            @Override
            public void d(String tag, String msg, Throwable e) {
                if (tag == null) {
                    return;
                }
                // Unlike the message-only overload, a null msg does not drop the call: it becomes
                // "" so the throwable e is still logged, and Log.d appends its stack trace after
                // the message.
                if (msg == null) {
                    msg = "";
                }
                Log.d(tag, msg, e);
            }

            @Override
            public void d(String tag, String format, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                // For example d("Net", "code=%d", 404) writes "code=404" at debug level.
                Log.d(tag, String.format(format, args));

            }

            @Override
            public void d(String tag, Throwable e) {
                if (tag == null) {
                    return;
                }
                // An empty message leaves the throwable's stack trace as the whole entry.
                Log.d(tag, "", e);
            }

            @Override
            public void d(String tag, Throwable throwable, String extra) {
                if (tag == null) {
                    return;
                }
                // Produces the same entry as d(tag, throwable); extra is not written anywhere.
                Log.d(tag, "", throwable);
            }

            @Override
            public void e(String tag, String content) {
                if (tag == null || content == null) {
                    return;
                }
                Log.e(tag, content);
            }

            @Override
            public void e(String tag, String msg, Throwable e) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                Log.e(tag, msg, e);
            }

            @Override
            public void e(String tag, String msg, Throwable e, String extra) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                // This overload logs through Log.e, so it appears at error level.
                Log.e(tag, msg, e);
            }

            // Only calls that pass at least one argument after format land here, and then a
            // literal percent sign must be written as "%%", e.g. e("T", "%d%% done", 50) logs "50%
            // done"; a two-string call such as e("T", "50% done") goes to e(tag, content) and is
            // not parsed.
            @Override
            public void e(String tag, String format, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                Log.e(tag, String.format(format, args));
            }

            @Override
            public void e(String tag, Throwable e) {
                if (tag == null) {
                    return;
                }
                // Logs at error level with only the stack trace of e as content.
                Log.e(tag, "", e);
            }

            @Override
            public void debugFormatTagged(String tag, String format, String extra, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                // Debug counterpart of errorFormat: same null rules and formatting, with extra
                // ignored.
                Log.d(tag, String.format(format, args));
            }

            @Override
            public void warnThrowableTagged(String tag, Throwable throwable, String extra) {
                if (tag == null) {
                    return;
                }
                // Warn level, stack trace only; extra is not logged.
                Log.w(tag, "", throwable);
            }

            @Override
            public void i(String tag, String content) {
                if (tag == null || content == null) {
                    return;
                }
                Log.i(tag, content);
            }

            @Override
            public void verboseThrowableTagged(String tag, Throwable throwable, String extra) {
                if (tag == null) {
                    return;
                }
                Log.v(tag, "", throwable);
            }

            @Override
            public void debugTagged(String tag, String content, String extra) {
                if (tag == null || content == null) {
                    return;
                }
                // Behaves as d(tag, content) with an unused extra: same level, same null check.
                Log.d(tag, content);
            }

            @Override
            public void infoWithCause(String tag, String msg, Throwable e, String extra) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                // Same null-message handling as i(tag, msg, e): the stack trace is logged even
                // without text.
                Log.i(tag, msg, e);
            }

            @Override
            public void infoFormatTagged(String tag, String format, String extra, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                Log.i(tag, String.format(format, args));
            }

            @Override
            public void errorTagged(String tag, String content, String extra) {
                if (tag == null || content == null) {
                    return;
                }
                // Identical output to e(tag, content); the extra argument does not change the
                // entry.
                Log.e(tag, content);
            }

            @Override
            public void verboseTagged(String tag, String content, String extra) {
                if (tag == null || content == null) {
                    return;
                }
                Log.v(tag, content);
            }

            @Override
            public void warnTagged(String tag, String content, String extra) {
                if (tag == null || content == null) {
                    return;
                }
                Log.w(tag, content);
            }

            @Override
            public void warnWithCause(String tag, String msg, Throwable e, String extra) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                Log.w(tag, msg, e);
            }

            @Override
            public void infoThrowableTagged(String tag, Throwable throwable, String extra) {
                if (tag == null) {
                    return;
                }
                Log.i(tag, "", throwable);
            }

            @Override
            public void warnFormatTagged(String tag, String format, String extra, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                Log.w(tag, String.format(format, args));
            }

            @Override
            public void debugWithCauseTagged(String tag, String msg, Throwable e, String extra) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                // Same output as d(tag, msg, e).
                Log.d(tag, msg, e);
            }

            @Override
            public void errorWithCause(String tag, String msg, Throwable e, String extra) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                // Matches e(tag, msg, e, extra) line for line, so either method yields the same
                // error entry with a cause.
                Log.e(tag, msg, e);
            }

            @Override
            public void v(String tag, String content) {
                if (tag == null || content == null) {
                    return;
                }
                Log.v(tag, content);
            }

            @Override
            public void w(String tag, String content) {
                if (tag == null || content == null) {
                    return;
                }
                Log.w(tag, content);
            }

            @Override
            public void i(String tag, String format, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                // Two-string calls such as i("T", "ready") do not reach this method; they bind to
                // i(tag, content) and skip formatting.
                Log.i(tag, String.format(format, args));
            }

            @Override
            public void v(String tag, String format, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                // Verbose level; formatting follows the same rules as the other format overloads.
                Log.v(tag, String.format(format, args));
            }

            @Override
            public void w(String tag, String format, Object... args) {
                if (tag == null || format == null) {
                    return;
                }
                Log.w(tag, String.format(format, args));
            }

            @Override
            public void i(String tag, Throwable e) {
                if (tag == null) {
                    return;
                }
                // Info level, stack trace only.
                Log.i(tag, "", e);
            }

            @Override
            public void v(String tag, Throwable e) {
                if (tag == null) {
                    return;
                }
                Log.v(tag, "", e);
            }

            @Override
            public void w(String tag, Throwable e) {
                if (tag == null) {
                    return;
                }
                // As with the other throwable-only overloads, the message is empty, so the entry
                // consists of the stack trace.
                Log.w(tag, "", e);
            }

            @Override
            public void i(String tag, String msg, Throwable e) {

                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                // Info counterpart of d(tag, msg, e): a null msg becomes "" and the stack trace of
                // e follows the message.
                Log.i(tag, msg, e);
            }

            @Override
            public void v(String tag, String msg, Throwable e) {
                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                Log.v(tag, msg, e);
            }

            @Override
            public void w(String tag, String msg, Throwable e) {


                if (tag == null) {
                    return;
                }
                if (msg == null) {
                    msg = "";
                }
                // Warn counterpart of i(tag, msg, e) with the same null handling.
                Log.w(tag, msg, e);
            }

             @Override
             public void i(String tag, Throwable throwable, String extra) {
                 if (tag == null) {
                     return;
                 }
                 Log.e(tag, "", throwable);
             }
        };
    }
}
