/*
 * Writes, deletes and reads rows of the event_data table through Room, and implements the
 * otherwise empty EventDao. The constructor builds three reusable compiled statements tied to one
 * RoomDatabase: an insertion adapter and two fixed delete statements. deleteByLogIds compiles its
 * own statement on each call because its placeholder count varies. Every write runs inside a
 * begin, mark-successful, end transaction, so a thrown error rolls it back. Reads acquire a pooled
 * RoomSQLiteQuery, map cursor rows into EventData, and release both cursor and query in finally.
 */
package app.event.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class EventDaoImpl implements EventDao {
    /**
     * The database that every statement is compiled against and every transaction is opened on.
     */
    public final RoomDatabase __db;

    /**
     * Insert statement for EventData. Because of "INSERT OR IGNORE", a row whose log_id already
     * exists is skipped without error, and the stored row is kept.
     */
    public final EntityInsertionAdapter<EventData> __insertionAdapterOfEventData;

    /**
     * Room reuses one compiled copy of a SharedSQLiteStatement. Each acquire must be matched by a
     * release, which the delete methods do in their finally blocks.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteOldest;

    public final SharedSQLiteStatement __preparedStmtOfDeleteByUrl;

    public EventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventData = new EntityInsertionAdapter<EventData>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `event_data` (`log_id`,`url`,`priority`,`event_string`,`time`,`importance`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventData value) {
                // Bind indices 1 to 6 follow the column order in createQuery. Null strings are
                // stored as SQL NULL.
                if (value.logId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.logId);
                }
                if (value.url == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.url);
                }
                stmt.bindLong(3, value.priority);
                if (value.eventString == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.eventString);
                }
                stmt.bindLong(5, value.time);
                stmt.bindLong(6, value.importance);
            }
        };
        this.__preparedStmtOfDeleteOldest = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes every row whose time is at or before the time of the row at position ?
                // in ascending time order, counted from 0, so rows tied at that time go too.
                // Example: with times 10, 20, 20, 30 and ? = 1, the subquery picks 20 and three
                // rows are deleted. On an empty table, or with an offset at or past the row count,
                // the subquery yields NULL, time <= NULL is never true, and nothing is deleted.
                String _query = "delete from event_data where time <= (select time from event_data order by time limit 1 offset ?)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A null url binds NULL, and url = NULL is never true, so no row is deleted.
                String _query = "delete from event_data where url = ?";
                return _query;
            }
        };
    }

    public void deleteByLogIds(List<String> logIds) {
        // Room check that the call is not made from inside a suspending transaction. Every method
        // here runs it before touching the database.
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from event_data where log_id in (");
        final int _inputSize = logIds.size();
        // Adds one placeholder per id, so three ids give "in (?,?,?)". A null id binds SQL NULL,
        // which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh on each call rather than shared, because the SQL text changes with the
        // list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : logIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The ids are bound before the transaction opens. The delete runs inside it, so a failure
        // rolls the delete back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    public void deleteByUrl(String url) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUrl.acquire();
        int _argIndex = 1;
        if (url == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, url);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction in the same finally block, so the shared statement is
            // returned even if the delete throws.
            __preparedStmtOfDeleteByUrl.release(_stmt);
        }
    }

    public List<EventData> queryByUrlAndPriority(String url, int priority, int count, int offset) {
        // Returns the newest rows first, one page at a time. For example, count 50 and offset 100
        // return the 101st to 150th newest matching rows. A null url matches nothing and yields an
        // empty list, and SQLite treats a negative limit as no limit.
        final String _sql = "select * from event_data where url = ? and priority = ? order by time desc limit ? offset ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, priority);
        _argIndex = 3;
        _statement.bindLong(_argIndex, count);
        _argIndex = 4;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws instead of reading the wrong one.
            final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfEventString = CursorUtil.getColumnIndexOrThrow(_cursor, "event_string");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
            // The list is presized to the cursor's row count.
            final List<EventData> _result = new ArrayList<EventData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventData _item;
                _item = new EventData();
                _item.logId = _cursor.getString(_cursorIndexOfLogId);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                _item.eventString = _cursor.getString(_cursorIndexOfEventString);
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.importance = _cursor.getInt(_cursorIndexOfImportance);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled RoomSQLiteQuery is released, so the query
            // goes back to the pool only after its results are no longer read.
            _cursor.close();
            _statement.release();
        }
    }

    public int count() {
        final String _sql = "select count(*) from event_data";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields one row, so the 0 branch only covers a cursor that comes back
            // with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public List<EventData> queryGroupedByUrlPriority() {
        // SQLite returns one row per distinct (url, priority) pair, taking the other columns from
        // some row of that group. Rows with a null url form their own group. EventStore reads only
        // url and priority from these rows.
        final String _sql = "select * from event_data group by url, priority";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "log_id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfEventString = CursorUtil.getColumnIndexOrThrow(_cursor, "event_string");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfImportance = CursorUtil.getColumnIndexOrThrow(_cursor, "importance");
            final List<EventData> _result = new ArrayList<EventData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventData _item;
                _item = new EventData();
                _item.logId = _cursor.getString(_cursorIndexOfLogId);
                _item.url = _cursor.getString(_cursorIndexOfUrl);
                _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                _item.eventString = _cursor.getString(_cursorIndexOfEventString);
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.importance = _cursor.getInt(_cursorIndexOfImportance);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void insert(EventData event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the adapter's insert-or-ignore inside a transaction. A duplicate log_id still
            // commits, and the table is left unchanged.
            __insertionAdapterOfEventData.insert(event);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * count is the 0-based position passed to the delete statement, not the number of rows
     * removed.
     */
    public void deleteOldest(int count) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldest.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, count);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOldest.release(_stmt);
        }
    }
}
