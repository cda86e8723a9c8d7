package com.valdanor.tormero.track.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.SystemClock;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.valdanor.pinduoduo.event.EventServiceLoader;

import app.event.storage.EventDao;
import app.event.storage.EventData;

/**
 * The events waiting to be sent (table event_data), kept across restarts for app.event.storage.
 */
@Database(entities = {EventData.class}, version = 1, exportSchema = false)
public abstract class EventDataBase extends RoomDatabase {
    public static final String DATABASE_NAME = "event-database";
    private static final String TAG = "Event.EventDataBase";

    // 0 means nothing has been logged yet, so the first error always logs.
    public long lastErrorLogTime;

    public abstract EventDao eventDao();

    public static class DatabaseHolder {
        /**
         * Built on first access to DatabaseHolder, from the application context, once per process.
         */
        public static final EventDataBase database = create(EventServiceLoader.service.application);
    }

    public static EventDataBase create(Context context) {
        return Room.databaseBuilder(context.getApplicationContext(), EventDataBase.class, DATABASE_NAME).build();
    }

    /** A corrupt file can't be read again: it is deleted, and the next open starts empty. */
    public void deleteDatabaseWhenCorrupt(SQLiteDatabaseCorruptException e) {
        Log.e(TAG, "database corrupt, delete it", e);
        String path = getOpenHelper().getDatabaseName();
        // Closed before deleting, so the open helper no longer holds the file.
        close();
        // getDatabaseName is null for an in-memory database; then nothing is deleted.
        if (path != null) {
            EventServiceLoader.service.application.deleteDatabase(path);
        }
    }

    /** Logs a failed operation, at most once a minute, so a broken database does not flood the log. */
    public void logErrorThrottled(Exception e) {
        long now = SystemClock.elapsedRealtime();
        // Example: errors at 10,000, 40,000 and 71,000 ms log the first and the third only.
        if (lastErrorLogTime == 0 || now - lastErrorLogTime >= 60_000L) {
            lastErrorLogTime = now;
            Log.e(TAG, "event database error", e);
        }
    }
}
