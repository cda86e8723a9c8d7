/*
 * Room DAO implementation for UriInfo rows, built once around a RoomDatabase. The constructor
 * prepares three reusable statements: an insert-or-replace over all seven columns, a delete keyed
 * by uri, comp_id and version, and a delete matching comp_id. Each write runs inside its own
 * transaction, so a batch either commits fully or rolls back when endTransaction runs without
 * setTransactionSuccessful. loadAll reads the whole table through a cursor and rebuilds each row
 * with the UriInfo constructor.
 */
package com.valdanor.pinduoduo.arch.vita.database.uri;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class UriDao_Impl implements UriDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfUriInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUriInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByCompId;

    public UriDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binding order must match the column list in the query: 1 uri, 2 comp_id, 3 version, 4
        // relative_path, 5 absolute_path, 6 length, 7 md5, with null strings bound as SQL NULL. OR
        // REPLACE means a row whose key already exists is overwritten instead of raising a
        // conflict error.
        this.__insertionAdapterOfUriInfo = new EntityInsertionAdapter<UriInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `UriInfo`(`uri`,`comp_id`,`version`,`relative_path`,`absolute_path`,`length`,`md5`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UriInfo value) {
                if (value.uri == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uri);
                }
                if (value.compId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.compId);
                }
                if (value.version == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.version);
                }
                if (value.relativePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.relativePath);
                }
                if (value.absolutePath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.absolutePath);
                }
                stmt.bindLong(6, value.length);
                if (value.md5 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.md5);
                }
            }
        };
        // Deletes by the same three columns that form UriInfo's primary key, so only the exact
        // uri, component and version row is removed; the other fields of the passed object are
        // ignored.
        this.__deletionAdapterOfUriInfo = new EntityDeletionOrUpdateAdapter<UriInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UriInfo` WHERE `uri` = ? AND `comp_id` = ? AND `version` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UriInfo value) {
                if (value.uri == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uri);
                }
                if (value.compId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.compId);
                }
                if (value.version == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.version);
                }
            }
        };
        // The shared statement is compiled once and handed out by acquire, and each caller must
        // release it after use. SQLite's LIKE compares ASCII case-insensitively, and any % or _
        // inside the bound id act as wildcards.
        this.__preparedStmtOfDeleteByCompId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM UriInfo WHERE comp_id LIKE ?";
                return _query;
            }
        };
    }

    @Override
    public void deleteAll(List<UriInfo> uriInfos) {
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per element and its returned row count is
            // discarded; an item with no matching row simply deletes nothing.
            __deletionAdapterOfUriInfo.handleMultiple(uriInfos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByCompId(String compId) {
        // The statement is acquired before the transaction and released in the finally after
        // endTransaction, so it goes back to the pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCompId.acquire();
        __db.beginTransaction();
        try {
            if (compId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, compId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByCompId.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<UriInfo> uriInfos) {
        __db.beginTransaction();
        try {
            // All rows share one transaction, so a failure partway through leaves none of this
            // list written.
            __insertionAdapterOfUriInfo.insert(uriInfos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<UriInfo> loadAll() {
        final String _sql = "SELECT * FROM UriInfo";
        // The query takes zero bind arguments; the pooled query object is released in the finally
        // block together with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, and getColumnIndexOrThrow throws if the
            // table lacks any of these columns.
            final int _cursorIndexOfUri = _cursor.getColumnIndexOrThrow("uri");
            final int _cursorIndexOfCompId = _cursor.getColumnIndexOrThrow("comp_id");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfRelativePath = _cursor.getColumnIndexOrThrow("relative_path");
            final int _cursorIndexOfAbsolutePath = _cursor.getColumnIndexOrThrow("absolute_path");
            final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            // Capacity is presized to the row count; an empty table yields an empty list, never
            // null.
            final List<UriInfo> _result = new ArrayList<UriInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UriInfo _item;
                final String _tmpUri;
                _tmpUri = _cursor.getString(_cursorIndexOfUri);
                final String _tmpCompId;
                _tmpCompId = _cursor.getString(_cursorIndexOfCompId);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final String _tmpRelativePath;
                _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
                final String _tmpAbsolutePath;
                _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
                final long _tmpLength;
                _tmpLength = _cursor.getLong(_cursorIndexOfLength);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item = new UriInfo(_tmpUri, _tmpCompId, _tmpVersion, _tmpRelativePath, _tmpAbsolutePath, _tmpLength, _tmpMd5);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
