package meco.logger;

import android.util.Log;

/**
 * The logger in use until the host installs its own: writes to logcat.
 */
public class AndroidLogImpl implements ILogger {

    private static String format(String msg, Object... args) {
        // With no args the message is logged as it is, so a literal % in it is never read as a
        // format.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // String.format uses the default locale, so "%.1f" with 1.5 may give "1,5".
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    @Override
    public void v(String tag, Throwable t) {
        // The platform Log has no (tag, Throwable) form at this level, so an empty message goes
        // with the throwable.
        Log.v(tag, "", t);
    }

    @Override
    public void d(String tag, Throwable t) {
        Log.d(tag, "", t);
    }

    @Override
    public void i(String tag, Throwable t) {
        Log.i(tag, "", t);
    }

    @Override
    public void w(String tag, Throwable t) {
        // Log.w has a (tag, Throwable) form of its own, so no message is passed.
        Log.w(tag, t);
    }

    @Override
    public void e(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    @Override
    public void v(String tag, String msg, Throwable t) {
        Log.v(tag, msg, t);
    }

    @Override
    public void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    @Override
    public void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
