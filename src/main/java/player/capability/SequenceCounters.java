/*
 * Exposes one static AtomicLong, starting at 0 and shared across the process; nothing here changes
 * it.
 */
package player.capability;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SequenceCounters {
  public static final AtomicLong counter;

  static {
    new AtomicBoolean(false);
    counter = new AtomicLong(0L);
  }
}
