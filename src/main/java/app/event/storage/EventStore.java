/*
 * Implements the wider event store interface over EventDaoImpl, which it gets once from the shared
 * database holder. The methods that call the DAO are synchronized on the store and delegate to one
 * DAO call each. They swallow failures: a SQLiteDatabaseCorruptException is passed to
 * deleteDatabaseWhenCorrupt, any other exception is logged through logErrorThrottled, and the
 * method then returns null, 0 or nothing. Bulk persisting goes row by row through insert. remove
 * and deleteByName route back into this store through EventStorageUtils.
 */
package app.event.storage;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.valdanor.tormero.track.storage.EventDataBase;
import com.valdanor.pinduoduo.event.model.EventItem;
import com.valdanor.pinduoduo.event.storage.EventStorageUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventStore implements com.valdanor.pinduoduo.event.storage.EventStore {

    public EventDao dao;

    public EventStore() {
        // If getting the DAO fails, dao stays null. Later calls then fail with a
        // NullPointerException, which falls to the generic catch and is logged.
        try {
            this.dao = EventDataBase.DatabaseHolder.database.eventDao();
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
    }

    @Override
    public synchronized void insert(@NonNull EventItem event) {
        try {
            ((EventDaoImpl) dao).insert(new EventData(event));
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
    }

    @Override
    public synchronized void persistLogs(@NonNull List<? extends EventItem> events) {
        // Null items are skipped, and each insert runs in its own transaction. A failed item is
        // logged, and the loop goes on with the rest. The nested synchronized call is fine,
        // because the store's lock is reentrant.
        for (EventItem event : events) {
            if (event != null) {
                insert(event);
            }
        }
    }

    @Override
    public synchronized void deleteAll(@NonNull List<String> logIds) {
        try {
            ((EventDaoImpl) dao).deleteByLogIds(logIds);
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
    }

    @Override
    @Nullable
    public synchronized Set<Pair<String, Integer>> getPriorities() {
        // Stays null when the query throws, which leads to the null return below.
        List<EventData> data = null;
        try {
            data = ((EventDaoImpl) dao).queryGroupedByUrlPriority();
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
        // Returns null rather than an empty set, both when there are no rows and on failure.
        if (data == null || data.isEmpty()) {
            return null;
        }
        Set<Pair<String, Integer>> result = new HashSet<>();
        // Collapses rows into distinct pairs, so rows (a,1), (a,1), (b,2) give {(a,1), (b,2)}.
        for (EventItem item : data) {
            result.add(new Pair<>(item.getUrl(), item.getPriority()));
        }
        return result;
    }

    @Override
    @Nullable
    public synchronized List<? extends EventItem> queryEvents(@NonNull String url,
                                                              int priority,
                                                              int count,
                                                              int offset) {
        try {
            return ((EventDaoImpl) dao).queryByUrlAndPriority(url, priority, count, offset);
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
        // Reached only after a caught failure. A query that matches nothing returns an empty list
        // instead.
        return null;
    }

    @Override
    public synchronized void deleteByCategory(@NonNull String category) {
        try {
            ((EventDaoImpl) dao).deleteByUrl(category);
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
    }

    @Override
    public synchronized int getCount() {
        try {
            return ((EventDaoImpl) dao).count();
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
        // After a failure this 0 looks the same as an empty table.
        return 0;
    }

    /**
     * Removes the oldest size rows, plus any rows that tie in time with the last of them. If size
     * is at least the row count, every row goes; if it is 0 or less, none does.
     */
    @Override
    public synchronized void trim(int size) {
        if (size <= 0) {
            return;
        }
        // Example: size 3 passes offset 2. With times 5, 6, 7, 7, 9, the row at offset 2 has time
        // 7, so four rows go.
        try {
            // deleteOldest removes every row up to the one at the given position, counted from 0.
            ((EventDaoImpl) dao).deleteOldest(size - 1);
        } catch (SQLiteDatabaseCorruptException e) {
            EventDataBase.DatabaseHolder.database.deleteDatabaseWhenCorrupt(e);
        } catch (Exception e) {
            EventDataBase.DatabaseHolder.database.logErrorThrottled(e);
        }
    }

    @Override
    public void remove(EventItem eventItem) {
        // Unlike the DAO-backed methods, this is not synchronized. It hands this store and the
        // item's log id to EventStorageUtils.
        EventStorageUtils.delete(this, eventItem.getLogId());
    }

    @Override
    public void deleteByName(String name) {
        // Passes the name in the same position where remove passes a log id.
        EventStorageUtils.delete(this, name);
    }
}
