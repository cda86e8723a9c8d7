/*
 * Room entity for the event_data table, one row per event keyed by log_id, with an index on (url,
 * priority) that serves the DAO's filtered and grouped queries. The copy constructor turns any
 * EventItem into a row, and the getters return the stored fields.
 */
package app.event.storage;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.valdanor.pinduoduo.event.model.EventItem;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Entity(tableName = "event_data", indices = {@Index(value = {"url", "priority"})})
public class EventData implements EventItem {

    // Primary key. A second insert with the same id is ignored by the DAO's INSERT OR IGNORE.
    @PrimaryKey
    @ColumnInfo(name = "log_id")
    @NonNull
    public String logId; // 唯一性

    @ColumnInfo(name = "url")
    public String url;

    @ColumnInfo(name = "priority")
    public int priority;

    @ColumnInfo(name = "event_string")
    public String eventString;

    // Orders rows in the DAO: newest first when paging, oldest first when trimming.
    @ColumnInfo(name = "time")
    public long time;

    @ColumnInfo(name = "importance")
    public int importance;

    // No-argument constructor that the DAO uses before filling fields from a cursor.
    public EventData() {
    }

    // @Ignore keeps Room from using this constructor. It copies all six values from the given
    // item.
    @Ignore
    public EventData(EventItem event) {
        this.logId = event.getLogId();
        this.url = event.getUrl();
        this.priority = event.getPriority();
        this.eventString = event.getEventString();
        this.time = event.getTime();
        this.importance = event.getImportance();
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getEventString() {
        return eventString;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getImportance() {
        return importance;
    }

    @Override
    @NonNull
    public String getLogId() {
        return logId;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
