/*
 * Instance-based logger whose methods mirror the Android Log API and forward each call to the
 * static method of the same name on MLog. Each forwarding call is wrapped in a catch block that
 * computes a stack trace string for the caught throwable and then rethrows the same throwable. So
 * callers see exactly the exceptions MLog raises. The wtf variants go to MLog.e, and isLoggable
 * reports every level as enabled.
 */
package meco.logger;

import android.util.Log;

public class MChromiumLog {

  /**
   * Holds no state; every instance forwards to the same static MLog, whose current implementation
   * decides where output goes.
   */
  public MChromiumLog() {
  }

  public void d(String tag, String msg) {
    try {
      MLog.d(tag, msg);
    } catch (Throwable e) {
      // The stack trace string is not stored or logged; the original throwable is rethrown
      // unchanged.
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void e(String tag, String msg) {
    try {
      MLog.e(tag, msg);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  /**
   * This goes straight to android.util.Log rather than through MLog's pluggable implementation.
   */
  public String getStackTraceString(Throwable th) {
    try {
      return Log.getStackTraceString(th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  /**
   * The answer does not depend on tag or level, so callers never skip a log call on this check.
   */
  public boolean isLoggable(String tag, int level) {
    // 所有级别的日志都开启
    return true;
  }

  public void i(String tag, String msg) {
    try {
      MLog.i(tag, msg);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void v(String tag, String msg) {
    try {
      MLog.v(tag, msg);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void w(String tag, String msg) {
    try {
      MLog.w(tag, msg);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void wtf(String tag, String msg) {
    try {
      // wtf is routed to error-level logging, not to a separate assert path.
      MLog.e(tag, msg);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void d(String tag, String msg, Object... objects) {
    try {
      // The varargs array is passed on as is, so formatting follows MLog's current implementation.
      MLog.d(tag, msg, objects);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void e(String tag, String msg, Object... objects) {
    try {
      MLog.e(tag, msg, objects);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void i(String tag, String msg, Object... objects) {
    try {
      MLog.i(tag, msg, objects);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void v(String tag, String msg, Object... objects) {
    try {
      MLog.v(tag, msg, objects);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void w(String tag, String msg, Object... objects) {
    try {
      MLog.w(tag, msg, objects);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void wtf(String tag, String msg, Throwable th) {
    try {
      // This wtf overload carries its throwable into MLog.e, so it logs at error level with the
      // trace.
      MLog.e(tag, msg, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void d(String tag, Throwable th) {
    try {
      // Throwable-only overloads pass no message text; how the throwable is rendered is left to
      // MLog.
      MLog.d(tag, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void e(String tag, Throwable th) {
    try {
      MLog.e(tag, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void i(String tag, Throwable th) {
    try {
      MLog.i(tag, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void v(String tag, Throwable th) {
    try {
      MLog.v(tag, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void w(String tag, Throwable th) {
    try {
      MLog.w(tag, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void d(String tag, String msg, Throwable th) {
    try {
      MLog.d(tag, msg, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void e(String tag, String msg, Throwable th) {
    try {
      MLog.e(tag, msg, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void i(String tag, String msg, Throwable th) {
    try {
      MLog.i(tag, msg, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void v(String tag, String msg, Throwable th) {
    try {
      MLog.v(tag, msg, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }

  public void w(String tag, String msg, Throwable th) {
    try {
      // Like every overload here, a throwable raised while logging reaches the caller after the
      // catch block.
      MLog.w(tag, msg, th);
    } catch (Throwable e) {
      Log.getStackTraceString(e);
      throw e;
    }
  }
}
