/*
 * Room DAO implementation for VitaVersionInfo rows, each holding a component id, version, time and
 * operator. One prepared insert-or-replace adapter serves both insert and insertAll, each inside
 * its own transaction. The two queries read rows through a cursor and rebuild each with the
 * five-argument VitaVersionInfo constructor; getByCompId filters on comp_id, while loadAll returns
 * the whole table.
 */
package com.valdanor.pinduoduo.arch.vita.database.version;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class VitaVersionDao_Impl implements VitaVersionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfVitaVersionInfo;

  public VitaVersionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Values are bound in query order: 1 id, 2 comp_id, 3 version, 4 time, 5 operator. nullif
    // turns an id of 0 into NULL, so a record whose id is still 0 is inserted without an explicit
    // id. A nonzero id is written as given, and OR REPLACE overwrites any row that conflicts on a
    // unique key.
    this.__insertionAdapterOfVitaVersionInfo = new EntityInsertionAdapter<VitaVersionInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `VitaVersionInfo`(`id`,`comp_id`,`version`,`time`,`operator`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VitaVersionInfo value) {
        stmt.bindLong(1, value.id);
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
        stmt.bindLong(4, value.time);
        if (value.operator == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.operator);
        }
      }
    };
  }

  @Override
  public List<VitaVersionInfo> getByCompId(String compId) {
    // Uses LIKE rather than =, so in SQLite the match ignores ASCII case and any % or _ in compId
    // act as wildcards. A null compId binds NULL, which matches no row.
    final String _sql = "SELECT * From VitaVersionInfo where comp_id LIKE ?";
    // The query takes one bind argument; the pooled statement is released in finally after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (compId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, compId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved by name once, before the loop, so a missing column throws
      // before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompId = _cursor.getColumnIndexOrThrow("comp_id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
      final List<VitaVersionInfo> _result = new ArrayList<VitaVersionInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VitaVersionInfo _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCompId;
        _tmpCompId = _cursor.getString(_cursorIndexOfCompId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpOperator;
        _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
        // Values passed here must follow the constructor's parameter order: id, compId, version,
        // time, operator.
        _item = new VitaVersionInfo(_tmpId,_tmpCompId,_tmpVersion,_tmpTime,_tmpOperator);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(VitaVersionInfo vitaVersionInfo) {
    // Without setTransactionSuccessful, endTransaction rolls back, so an insert that throws leaves
    // the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVitaVersionInfo.insert(vitaVersionInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<VitaVersionInfo> vitaVersionInfoList) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so an exception on any element leaves none
      // of them stored.
      __insertionAdapterOfVitaVersionInfo.insert(vitaVersionInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VitaVersionInfo> loadAll() {
    final String _sql = "SELECT * FROM VitaVersionInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCompId = _cursor.getColumnIndexOrThrow("comp_id");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
      final int _cursorIndexOfOperator = _cursor.getColumnIndexOrThrow("operator");
      // Presized to the cursor's row count; an empty table gives an empty list.
      final List<VitaVersionInfo> _result = new ArrayList<VitaVersionInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VitaVersionInfo _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCompId;
        _tmpCompId = _cursor.getString(_cursorIndexOfCompId);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpOperator;
        _tmpOperator = _cursor.getString(_cursorIndexOfOperator);
        _item = new VitaVersionInfo(_tmpId,_tmpCompId,_tmpVersion,_tmpTime,_tmpOperator);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
