/*
 * Runs the SQL behind VitaAccessDao on the VitaAccessInfo table through Room. Three reads build
 * VitaAccessInfo objects from cursor rows, and two writes go through one shared insertion adapter
 * inside a transaction. access_history is stored as text: StringListConverter turns the list into
 * a string on write and back into a list on read, so both directions must agree on the format.
 * Each query borrows a pooled RoomSQLiteQuery and, in a finally block, closes its cursor and
 * returns the statement.
 */
package com.valdanor.pinduoduo.arch.vita.database.access;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valdanor.pinduoduo.arch.vita.database.StringListConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class VitaAccessDao_Impl implements VitaAccessDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by both insert and insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVitaAccessInfo;

  private final StringListConverter __stringListConverter = new StringListConverter();

  public VitaAccessDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVitaAccessInfo = new EntityInsertionAdapter<VitaAccessInfo>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row with the same (comp_id, version) key replaces the stored
        // one, so writing updated counts and history overwrites the record rather than adding a
        // second one.
        return "INSERT OR REPLACE INTO `VitaAccessInfo`(`comp_id`,`version`,`access_count`,`access_history`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VitaAccessInfo value) {
        // Placeholders are 1-based and follow the column order in createQuery; the null branch
        // uses bindNull because Android's bindString rejects null.
        if (value.compId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.compId);
        }
        if (value.version == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.version);
        }
        stmt.bindLong(3, value.accessCount);
        final String _tmp;
        // The history list goes through the converter before binding, and a null result is stored
        // as SQL NULL.
        _tmp = __stringListConverter.listToString(value.accessHistory);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
  }

  @Override
  public List<VitaAccessInfo> getByCompId(String compId) {
    // LIKE is used instead of '=', so '%' and '_' in compId act as wildcards, and SQLite compares
    // ASCII letters case-insensitively by default: 'abc' also matches 'ABC'.
    final String _sql = "SELECT * From VitaAccessInfo where comp_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (compId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, compId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow fails
      // the query when a column is missing rather than reading a wrong index.
      final int _cursorIndexOfCompId = _cursor.getColumnIndexOrThrow("comp_id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfAccessCount = _cursor.getColumnIndexOrThrow("access_count");
      final int _cursorIndexOfAccessHistory = _cursor.getColumnIndexOrThrow("access_history");
      // getCount presizes the list; no matching rows gives an empty list, never null.
      final List<VitaAccessInfo> _result = new ArrayList<VitaAccessInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VitaAccessInfo _item;
        final String _tmpCompId;
        _tmpCompId = _cursor.getString(_cursorIndexOfCompId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpAccessCount;
        _tmpAccessCount = _cursor.getLong(_cursorIndexOfAccessCount);
        final List<String> _tmpAccessHistory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAccessHistory);
        _tmpAccessHistory = __stringListConverter.stringToList(_tmp);
        _item = new VitaAccessInfo(_tmpCompId,_tmpVersion,_tmpAccessCount,_tmpAccessHistory);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, and both happen even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VitaAccessInfo getByCompIdVersion(String compId, String version) {
    // Both arguments are LIKE patterns, so several rows can match; only the first row the cursor
    // returns is used.
    final String _sql = "SELECT * From VitaAccessInfo where comp_id LIKE ? AND version LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (compId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, compId);
    }
    _argIndex = 2;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompId = _cursor.getColumnIndexOrThrow("comp_id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfAccessCount = _cursor.getColumnIndexOrThrow("access_count");
      final int _cursorIndexOfAccessHistory = _cursor.getColumnIndexOrThrow("access_history");
      final VitaAccessInfo _result;
      if(_cursor.moveToFirst()) {
        final String _tmpCompId;
        _tmpCompId = _cursor.getString(_cursorIndexOfCompId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpAccessCount;
        _tmpAccessCount = _cursor.getLong(_cursorIndexOfAccessCount);
        final List<String> _tmpAccessHistory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAccessHistory);
        _tmpAccessHistory = __stringListConverter.stringToList(_tmp);
        _result = new VitaAccessInfo(_tmpCompId,_tmpVersion,_tmpAccessCount,_tmpAccessHistory);
      } else {
        // No matching row gives null instead of an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(VitaAccessInfo access) {
    // If the adapter throws, endTransaction runs without setTransactionSuccessful and the write is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVitaAccessInfo.insert(access);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<VitaAccessInfo> vitaAccessInfoList) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any element also rolls back
      // the elements written before it.
      __insertionAdapterOfVitaAccessInfo.insert(vitaAccessInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VitaAccessInfo> loadAll() {
    final String _sql = "SELECT * FROM VitaAccessInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCompId = _cursor.getColumnIndexOrThrow("comp_id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfAccessCount = _cursor.getColumnIndexOrThrow("access_count");
      final int _cursorIndexOfAccessHistory = _cursor.getColumnIndexOrThrow("access_history");
      final List<VitaAccessInfo> _result = new ArrayList<VitaAccessInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VitaAccessInfo _item;
        final String _tmpCompId;
        _tmpCompId = _cursor.getString(_cursorIndexOfCompId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpAccessCount;
        _tmpAccessCount = _cursor.getLong(_cursorIndexOfAccessCount);
        final List<String> _tmpAccessHistory;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAccessHistory);
        _tmpAccessHistory = __stringListConverter.stringToList(_tmp);
        _item = new VitaAccessInfo(_tmpCompId,_tmpVersion,_tmpAccessCount,_tmpAccessHistory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
