/*
 * Static logging facade that forwards every call to a single replaceable ILogger, starting with
 * AndroidLogImpl. Calling setImpl swaps the destination for all later calls, including those
 * routed through MChromiumLog. The wtf variants log at error level. getStackTraceString and
 * isLoggable do not use the implementation.
 */
package meco.logger;

/*
 * 插件侧Native/Chromium日志处理相关
 */
public class MLog {

  /**
   * Level constants copy android.util.Log's values, so callers can pass them where Android log
   * levels are expected.
   */
  public static final int VERBOSE = android.util.Log.VERBOSE;
  public static final int DEBUG = android.util.Log.DEBUG;
  public static final int INFO = android.util.Log.INFO;
  public static final int WARN = android.util.Log.WARN;
  public static final int ERROR = android.util.Log.ERROR;
  public static final int ASSERT = android.util.Log.ASSERT;

  /**
   * Shared by every static method and read at call time, so a replacement applies to the very next
   * log call.
   */
  private static ILogger impl = new AndroidLogImpl();

  /**
   * No null check: passing null makes every later logging call throw NullPointerException.
   */
  public static void setImpl(ILogger logger) {
    impl = logger;
  }

  public static void d(String tag, String msg) {
    impl.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    impl.e(tag, msg);
  }

  /**
   * Formatting the trace uses android.util.Log directly, whatever implementation is installed.
   */
  public static String getStackTraceString(Throwable th) {
    return android.util.Log.getStackTraceString(th);
  }

  /**
   * Every tag and level is reported as enabled, so filtering is left to the installed
   * implementation.
   */
  public static boolean isLoggable(String tag, int level) {
    // 所有级别的日志都开启
    return true;
  }

  public static void i(String tag, String msg) {
    impl.i(tag, msg);
  }

  public static void v(String tag, String msg) {
    impl.v(tag, msg);
  }

  public static void w(String tag, String msg) {
    impl.w(tag, msg);
  }

  public static void wtf(String tag, String msg) {
    // wtf has no separate path here; it becomes an error-level entry.
    impl.e(tag, msg);
  }

  public static void d(String tag, String msg, Object... objects) {
    // The format string and arguments are handed to the implementation unformatted.
    impl.d(tag, msg, objects);
  }

  public static void e(String tag, String msg, Object... objects) {
    impl.e(tag, msg, objects);
  }

  public static void i(String tag, String msg, Object... objects) {
    impl.i(tag, msg, objects);
  }

  public static void v(String tag, String msg, Object... objects) {
    impl.v(tag, msg, objects);
  }

  public static void w(String tag, String msg, Object... objects) {
    impl.w(tag, msg, objects);
  }

  public static void wtf(String tag, String msg, Throwable th) {
    impl.e(tag, msg, th);
  }

  public static void d(String tag, Throwable th) {
    // Throwable-only overloads log no message text; rendering the throwable is up to the
    // implementation.
    impl.d(tag, th);
  }

  public static void e(String tag, Throwable th) {
    impl.e(tag, th);
  }

  public static void i(String tag, Throwable th) {
    impl.i(tag, th);
  }

  public static void v(String tag, Throwable th) {
    impl.v(tag, th);
  }

  public static void w(String tag, Throwable th) {
    impl.w(tag, th);
  }

  public static void d(String tag, String msg, Throwable th) {
    // The message and throwable are passed together so the implementation can log both in one
    // entry.
    impl.d(tag, msg, th);
  }

  public static void e(String tag, String msg, Throwable th) {
    impl.e(tag, msg, th);
  }

  public static void i(String tag, String msg, Throwable th) {
    impl.i(tag, msg, th);
  }

  public static void v(String tag, String msg, Throwable th) {
    impl.v(tag, msg, th);
  }

  public static void w(String tag, String msg, Throwable th) {
    impl.w(tag, msg, th);
  }
}
