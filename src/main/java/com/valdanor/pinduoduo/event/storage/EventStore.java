/*
 * Persistence contract for queued events. Callers insert single items or persist whole lists, read
 * pages with queryEvents using a category, priority, limit and offset, and keep the size bounded
 * through getCount and trim, as TrimTask does. Removal works per item, per list of ids, per
 * category or per name, and the two Nullable queries may return null.
 */
package com.valdanor.pinduoduo.event.storage;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;
import com.valdanor.pinduoduo.event.model.EventItem;

import java.util.List;
import java.util.Set;

public interface EventStore {
    void insert(@NonNull EventItem eventItem);

    /**
     * Saves every event of the list, e.g. the ones still in memory when the process goes away.
     */
    void persistLogs(@NonNull List<? extends EventItem> eventItems);

    @Nullable
    Set<Pair<String, Integer>> getPriorities();

    @Nullable
    List<? extends EventItem> queryEvents(@NonNull String category, @PriorityDef int priority, int limit, int offset);

    void trim(int count);

    int getCount();

    void remove(@NonNull EventItem eventItem);

    void deleteAll(@NonNull List<String> eventIdList);

    void deleteByCategory(@NonNull String category);

    void deleteByName(@NonNull String name);
}
