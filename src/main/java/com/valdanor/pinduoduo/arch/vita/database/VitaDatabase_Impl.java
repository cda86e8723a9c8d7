/*
 * Defines the Room database that holds the Vita URI, access and version records. It creates,
 * drops, validates and clears the UriInfo, VitaAccessInfo and VitaVersionInfo tables, and hands
 * out one lazily built DAO per table. Room calls createOpenHelper, which wires a RoomOpenHelper
 * delegate into the configured SQLite helper factory; the delegate builds the tables on first
 * creation and checks their shape after a migration. onOpen keeps the opened database and starts
 * invalidation tracking over the three tables named in createInvalidationTracker, so those names
 * must match the DDL. Each DAO receives this database as its source for queries and transactions.
 */
package com.valdanor.pinduoduo.arch.vita.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessDao;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessDao_Impl;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriDao;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriDao_Impl;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionDao;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("all")
public class VitaDatabase_Impl extends VitaDatabase {
  /**
   * The cached DAOs are volatile so that a DAO published inside its getter's synchronized block is
   * seen fully built by threads that read the field without taking the lock.
   */
  private volatile UriDao _uriDao;

  private volatile VitaAccessDao _vitaAccessDao;

  private volatile VitaVersionDao _vitaVersionDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 4 with the version stored in the file to decide whether to
    // create the schema or run migrations, and checks the hash arguments at the end against the
    // value kept in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key is composite, so the same uri can have one row under each comp_id and
        // version pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UriInfo` (`uri` TEXT NOT NULL, `comp_id` TEXT NOT NULL, `version` TEXT NOT NULL, `relative_path` TEXT, `absolute_path` TEXT, `length` INTEGER NOT NULL, `md5` TEXT, PRIMARY KEY(`uri`, `comp_id`, `version`))");
        // Holds one access record per (comp_id, version); access_history is a list flattened to
        // text by the DAO's StringListConverter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VitaAccessInfo` (`comp_id` TEXT NOT NULL, `version` TEXT NOT NULL, `access_count` INTEGER NOT NULL, `access_history` TEXT NOT NULL, PRIMARY KEY(`comp_id`, `version`))");
        // The id is AUTOINCREMENT and nothing makes comp_id or version unique, so each row is a
        // separate entry and the same version can be recorded many times.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VitaVersionInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `comp_id` TEXT NOT NULL, `version` TEXT NOT NULL, `time` INTEGER NOT NULL, `operator` TEXT NOT NULL)");
        // Stores the schema identity hash in a single fixed row; INSERT OR REPLACE keeps that row
        // single when it is written again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"17f1d6df84885437a313558b4b20e39f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; the room_master_table row is overwritten by
        // the INSERT OR REPLACE in createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `UriInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `VitaAccessInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `VitaVersionInfo`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, so it is checked before
        // forwarding, and the index loop keeps registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned first so RoomDatabase already holds the open connection when the
        // tracker is set up and when user onOpen callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected table shape is compared with what TableInfo.read finds on disk. The last
        // Column argument is the column's 1-based position in the primary key, with 0 meaning the
        // column is not part of the key, so UriInfo's key is uri(1), comp_id(2), version(3).
        final HashMap<String, TableInfo.Column> _columnsUriInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsUriInfo.put("uri", new TableInfo.Column("uri", "TEXT", true, 1));
        _columnsUriInfo.put("comp_id", new TableInfo.Column("comp_id", "TEXT", true, 2));
        _columnsUriInfo.put("version", new TableInfo.Column("version", "TEXT", true, 3));
        _columnsUriInfo.put("relative_path", new TableInfo.Column("relative_path", "TEXT", false, 0));
        _columnsUriInfo.put("absolute_path", new TableInfo.Column("absolute_path", "TEXT", false, 0));
        _columnsUriInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsUriInfo.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUriInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUriInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUriInfo = new TableInfo("UriInfo", _columnsUriInfo, _foreignKeysUriInfo, _indicesUriInfo);
        final TableInfo _existingUriInfo = TableInfo.read(_db, "UriInfo");
        // Any difference in column type, nullability, key order, foreign keys or indices fails the
        // open with both shapes in the message, rather than letting queries run against a
        // mismatched table.
        if (! _infoUriInfo.equals(_existingUriInfo)) {
          throw new IllegalStateException("Migration didn't properly handle UriInfo(com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo).\n"
                  + " Expected:\n" + _infoUriInfo + "\n"
                  + " Found:\n" + _existingUriInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsVitaAccessInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsVitaAccessInfo.put("comp_id", new TableInfo.Column("comp_id", "TEXT", true, 1));
        _columnsVitaAccessInfo.put("version", new TableInfo.Column("version", "TEXT", true, 2));
        _columnsVitaAccessInfo.put("access_count", new TableInfo.Column("access_count", "INTEGER", true, 0));
        _columnsVitaAccessInfo.put("access_history", new TableInfo.Column("access_history", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVitaAccessInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVitaAccessInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVitaAccessInfo = new TableInfo("VitaAccessInfo", _columnsVitaAccessInfo, _foreignKeysVitaAccessInfo, _indicesVitaAccessInfo);
        final TableInfo _existingVitaAccessInfo = TableInfo.read(_db, "VitaAccessInfo");
        if (! _infoVitaAccessInfo.equals(_existingVitaAccessInfo)) {
          throw new IllegalStateException("Migration didn't properly handle VitaAccessInfo(com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessInfo).\n"
                  + " Expected:\n" + _infoVitaAccessInfo + "\n"
                  + " Found:\n" + _existingVitaAccessInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsVitaVersionInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsVitaVersionInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVitaVersionInfo.put("comp_id", new TableInfo.Column("comp_id", "TEXT", true, 0));
        _columnsVitaVersionInfo.put("version", new TableInfo.Column("version", "TEXT", true, 0));
        _columnsVitaVersionInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsVitaVersionInfo.put("operator", new TableInfo.Column("operator", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVitaVersionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVitaVersionInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVitaVersionInfo = new TableInfo("VitaVersionInfo", _columnsVitaVersionInfo, _foreignKeysVitaVersionInfo, _indicesVitaVersionInfo);
        final TableInfo _existingVitaVersionInfo = TableInfo.read(_db, "VitaVersionInfo");
        if (! _infoVitaVersionInfo.equals(_existingVitaVersionInfo)) {
          throw new IllegalStateException("Migration didn't properly handle VitaVersionInfo(com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionInfo).\n"
                  + " Expected:\n" + _infoVitaVersionInfo + "\n"
                  + " Found:\n" + _existingVitaVersionInfo);
        }
      }
    }, "17f1d6df84885437a313558b4b20e39f", "35487fb4bd08cdf78302b2059dd5c287");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // These names must match the CREATE TABLE names exactly for writes to them to reach observers.
    return new InvalidationTracker(this, "UriInfo","VitaAccessInfo","VitaVersionInfo");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM can take long, so a call from the main thread fails here instead of
    // blocking it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three DELETEs share one transaction, so if any statement throws, none of the tables is
      // emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UriInfo`");
      _db.execSQL("DELETE FROM `VitaAccessInfo`");
      _db.execSQL("DELETE FROM `VitaVersionInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even after a failed delete. A full WAL checkpoint moves committed changes into
      // the main file before VACUUM reclaims freed pages. SQLite refuses VACUUM inside an open
      // transaction, so it is skipped while an outer caller still holds one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UriDao uriDao() {
    // Uses double-checked locking: the unlocked read serves the common case, and the second null
    // check under the lock stops two threads from each building a DAO. accessDao and versionDao
    // follow the same pattern.
    if (_uriDao != null) {
      return _uriDao;
    } else {
      synchronized(this) {
        if(_uriDao == null) {
          _uriDao = new UriDao_Impl(this);
        }
        return _uriDao;
      }
    }
  }

  @Override
  public VitaAccessDao accessDao() {
    if (_vitaAccessDao != null) {
      return _vitaAccessDao;
    } else {
      synchronized(this) {
        if(_vitaAccessDao == null) {
          _vitaAccessDao = new VitaAccessDao_Impl(this);
        }
        return _vitaAccessDao;
      }
    }
  }

  @Override
  public VitaVersionDao versionDao() {
    if (_vitaVersionDao != null) {
      return _vitaVersionDao;
    } else {
      synchronized(this) {
        if(_vitaVersionDao == null) {
          _vitaVersionDao = new VitaVersionDao_Impl(this);
        }
        return _vitaVersionDao;
      }
    }
  }
}
