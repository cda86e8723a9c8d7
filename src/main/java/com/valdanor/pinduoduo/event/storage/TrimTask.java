/*
 * Self-rescheduling job that keeps the number of stored events within the configured disk cache
 * limit. Each run reads the count from EventStorage, and when it is over the limit, reports code
 * 103 with the excess as trim_count and asks the store to trim that many. It then posts a new
 * TrimTask to the same handler one hour later.
 */
package com.valdanor.pinduoduo.event.storage;

import com.valdanor.pinduoduo.event.config.EventGeneralConfig;
import com.valdanor.pinduoduo.event.config.ConfigManager;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.event.report.EventReporter;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import java.util.HashMap;
import java.util.Map;

public final class TrimTask implements Runnable {

  public final ThreadHandler handler;

  public TrimTask(ThreadHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void run() {
    ThreadHandler mHandler = handler;
    // 检查磁盘中缓存的事件数量是否超过阈值, 如果超过了阈值, 上报并裁剪
    EventGeneralConfig config = ConfigManager.SingletonHolder.INSTANCE.getGeneralConfig();
    EventStore store = EventStorage.getStorage();
    int count = store.getCount();

    int limit = config.getDiskCacheLimit();
    EventLog.infoFormat(
        "Event.EventStorageHelper", "trimLocalDataInternal count=%d limit=%d", count, limit);
    // Example: count 1200 and limit 1000 give trimCount 200; at or below the limit trimCount is
    // zero or negative and nothing is reported or trimmed.
    int trimCount = count - limit;
    if (count > limit) {
      Map<String, String> data = new HashMap<>();
      data.put("trim_count", trimCount + "");
      EventReporter.report(103, data);
      EventStorage.getStorage().trim(trimCount);
    }

    // 1个小时后再次检查
    Runnable next = new TrimTask(mHandler);
    // 1 * 60 * 60 * 1000 = 3,600,000 ms; the repost happens whether or not a trim ran, so a single
    // started task keeps the hourly cycle going.
    mHandler.handler.postDelayed(next, 1 * 60 * 60 * 1000);
  }
}
