/*
 * Frees component storage. It measures current usage, keeps only components whose key starts with
 * a configured prefix, and orders them by usage statistics. It then cleans them one by one until
 * the freed size reaches targetSize. Prefixes come from the JSON array cleanCompPrefixList in the
 * component.auto_comp_clean_config configuration. With no config center or no array, every
 * component is dropped and nothing is cleaned. The listener gets onFinish(null) when nothing is
 * removed; otherwise the removed keys, the listener and a size pair go to VitaFileManager. When
 * VitaFileManager.get() returns null, the task returns without calling the listener.
 */
package com.valdanor.pinduoduo.vita.task;

import android.text.TextUtils;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.CleanListener;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.inner.AutoDownloadCompHelper;
import com.valdanor.pinduoduo.arch.vita.inner.CompResourceVisitHelper;
import com.valdanor.pinduoduo.arch.vita.inner.VitaFileManager;
import com.valdanor.pinduoduo.arch.vita.storage.DiskSpaceMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CleanTask implements Runnable {
    public final CleanListener listener;
    /**
     * Compared against the running sum of sizes returned by execCleanByCompKey; cleaning stops
     * once that sum reaches it.
     */
    public final int targetSize;

    public CleanTask(CleanListener cleanListener, int targetSize) {
        this.listener = cleanListener;
        this.targetSize = targetSize;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Logger.i("Vita.VitaManagerImpl", "do cleanComponents");
        DiskSpaceMonitor.CompSizeInfos infos = new DiskSpaceMonitor.CompSizeInfos();
        VitaFileManager manager = VitaFileManager.get();
        if (manager != null) {
            // Fills infos; incDirSize is read again at the end to compute the size left after
            // cleaning.
            manager.calculateCompTakeUpSpace(infos);
            Logger.i("Vita.VitaManagerImpl", "before clean: incDirSize is %d", Long.valueOf(infos.incDirSize));
            Map usageInfos = CompResourceVisitHelper.getInstance().getMapCompDailyUsageStatisticsInfos();
            if (usageInfos != null && !usageInfos.isEmpty()) {
                IConfigCenter configCenter = VitaContext.getConfigCenter();
                // Used when there is no config center; it yields an empty prefix list, so every
                // component is filtered out.
                String config = "{}";
                if (configCenter != null) {
                    config = configCenter.getConfiguration("component.auto_comp_clean_config", "{}");
                }
                ArrayList<String> prefixList = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(config).optJSONArray("cleanCompPrefixList");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            prefixList.add(array.getString(i));
                        }
                    }
                } catch (Exception e) {
                    Logger.e("Vita.VitaManagerImpl", "parse config error", e);
                }
                // 只保留命中清理前缀配置的组件
                Iterator iterator = usageInfos.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Entries with a null key or value are removed; an empty prefix never matches,
                    // so it cannot keep every key.
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        String key = (String) entry.getKey();
                        boolean matched = false;
                        for (String prefix : prefixList) {
                            if (!TextUtils.isEmpty(prefix) && key.startsWith(prefix)) {
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            iterator.remove();
                        }
                        continue;
                    }
                    iterator.remove();
                }
                if (!usageInfos.isEmpty()) {
                    // 排序后逐个清理，直到释放的空间达到目标大小
                    ArrayList<Map.Entry> entries = new ArrayList<Map.Entry>(usageInfos.entrySet());
                    // The comparator puts entries with more days first, then a higher cold count;
                    // null values go last.
                    Collections.sort(entries, UsageStatsComparator.INSTANCE);
                    HashSet<String> removedKeys = new HashSet<>();
                    long removedSize = 0L;
                    for (Map.Entry entry : entries) {
                        if (entry == null) {
                            continue;
                        }
                        Pair pair = AutoDownloadCompHelper.get().execCleanByCompKey((String) entry.getKey(), "manual");
                        if (pair != null && (Boolean) pair.first) {
                            removedKeys.add((String) entry.getKey());
                            removedSize = (Long) pair.second + removedSize;
                            Logger.i("Vita.VitaManagerImpl", "remove compid is %s, size is %d", entry.getKey(),
                                    pair.second);
                        }
                        // Checked after every entry, successful or not, so a targetSize of zero or
                        // less stops after the first entry. Example: targetSize 100 with sizes 60
                        // then 50 gives 60, then 110, which ends the loop.
                        if (removedSize >= targetSize) {
                            break;
                        }
                    }
                    // No clean succeeded, so the task finishes at once with null.
                    if (removedKeys.isEmpty()) {
                        listener.onFinish(null);
                        return;
                    }
                    // Example: incDirSize 500 and removedSize 110 give the pair (110, 390). The
                    // listener is handed to the manager and not called here.
                    manager.setRemoveCompIdsAndListener(removedKeys, listener,
                            new Pair<>(removedSize, infos.incDirSize - removedSize));
                    return;
                }
                Logger.i("Vita.VitaManagerImpl", "after do cleanCompPrefixList, compDailyUsageStatisticsInfos is empty");
                listener.onFinish(null);
            } else {
                Logger.e("Vita.VitaManagerImpl", "compDailyUsageStatisticsInfos is null or empty");
                listener.onFinish(null);
            }
        }
    }
}
