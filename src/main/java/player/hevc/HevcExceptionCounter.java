/*
 * Lazily created, process-wide singleton that counts HEVC exceptions. Its limits are read from
 * experiment config, with 3 as both the default string and the parse fallback. recordException
 * raises the main counter until the limit is passed, then ignores further calls.
 */
package player.hevc;

import app.shell.ExpConfigShell;
import app.shell.NumberShell;

import java.util.concurrent.atomic.AtomicInteger;

public class HevcExceptionCounter {

  public static volatile HevcExceptionCounter instance = null;

  public final AtomicInteger exceptionCount = new AtomicInteger(0);
  public final int maxExceptionCount = NumberShell.getInstance()
      .parseInt(ExpConfigShell.getInstance().getExpString("live.hevc_exception_num", "3"), 3);


  public final AtomicInteger swExceptionCount = new AtomicInteger(0);
  public final int maxSwExceptionCount = NumberShell.getInstance().parseInt(ExpConfigShell.getInstance().getExpString("live.max_sw_hevc_exception_count", "3"), 3);


  /**
   * Double-checked locking: the volatile field makes the fully built instance visible to threads
   * that skip the lock.
   */
  public static HevcExceptionCounter getInstance() {
    if (instance == null) {
      synchronized (HevcExceptionCounter.class) {
        if (instance == null) {
          instance = new HevcExceptionCounter();
        }
      }
    }
    return instance;
  }

  public void recordException() {
    // With the limit 3, a count of 3 still passes this check and becomes 4, after which calls
    // return early, so the count tops out at maxExceptionCount + 1.
    if (exceptionCount.get() > maxExceptionCount) {
      return;
    }
    exceptionCount.incrementAndGet();

  }

}
