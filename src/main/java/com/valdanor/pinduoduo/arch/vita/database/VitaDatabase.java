/*
 * Room database for Vita's URI, access and version records at schema version 4, guarded by a
 * file-backed VLock. The lock is created when an instance is constructed, from a file in
 * VitaContext's lock directory, so building the database also creates those directories.
 * ensureOpen forces the SQLite file open while holding the lock's write side. The safely* getters
 * wrap the Room-generated DAOs in Safely* decorators that share this same lock, and the access and
 * version getters call ensureOpen before building their wrapper.
 */
package com.valdanor.pinduoduo.arch.vita.database;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.access.SafelyVitaAccessDao;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessDao;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessInfo;
import com.valdanor.pinduoduo.arch.vita.database.uri.SafelyUriDao;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriDao;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;
import com.valdanor.pinduoduo.arch.vita.database.version.SafelyVitaVersionDao;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionDao;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionInfo;
import com.valdanor.pinduoduo.arch.vita.fs.lock.VLock;

import java.io.File;
import java.util.HashMap;

@Keep
@Database(entities = {UriInfo.class, VitaAccessInfo.class, VitaVersionInfo.class}, version = 4, exportSchema = false)
public abstract class VitaDatabase extends RoomDatabase implements VitaDatabaseApi {
    public final static String DATABASE_NAME = "vita-database";

    // Timeout handed to tryLockWrite in ensureOpen; if the write lock is not obtained within it,
    // the open is skipped.
    public final static long VITA_DATA_BASE_LOCK_TIMEOUT = 10000;

    // Upgrades version-2 files by adding UriInfo.length, where existing rows get -1, and a
    // nullable md5 column.
    public final static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SupportSQLiteDatabase db = database;
            db.execSQL("ALTER TABLE UriInfo ADD COLUMN length INTEGER NOT NULL DEFAULT -1");
            db.execSQL("ALTER TABLE UriInfo ADD COLUMN md5 TEXT");

        }
    };

    // Adds the two tables of version 4; IF NOT EXISTS keeps it harmless when they already exist.
    // The DDL has to match the entity definitions, since Room validates the schema after
    // migrating.
    public final static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            SupportSQLiteDatabase db = database;
            db.execSQL("CREATE TABLE IF NOT EXISTS `VitaAccessInfo` (`comp_id` TEXT NOT NULL, `version` TEXT NOT NULL, `access_count` INTEGER NOT NULL, `access_history` TEXT NOT NULL, PRIMARY KEY(`comp_id`, `version`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS `VitaVersionInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `comp_id` TEXT NOT NULL, `version` TEXT NOT NULL, `time` INTEGER NOT NULL, `operator` TEXT NOT NULL)");
        }
    };


    private final VLock lock = VLock.get(new File(VitaContext.getLockFileDir(), "vita_database.vlock"));

    private volatile UriDao safelyUriDao;


    // Synchronized on this instance so concurrent callers do not both try to open; isOpen tells
    // whether Room has already opened the SQLite file.
    public synchronized void ensureOpen(){
        if(!isOpen()){
            // Opening happens only while the write lock is held; if the lock cannot be taken, only
            // an unexpected event is reported and no open is attempted.
            if(lock.tryLockWrite("VitaDatabase#ensureOpen",VITA_DATA_BASE_LOCK_TIMEOUT)){
                try{
                    getOpenHelper().getWritableDatabase();
                }catch (Exception exception){
                    // Failures are not rethrown: the exception goes to the handler and is then
                    // reported twice, once as an event carrying class name and message and once as
                    // a throwable.
                    VitaDatabaseExceptionHandler.handleException(exception);
                    HashMap<String, String> info = new HashMap<>();
                    info.put("exception",exception.getClass().getName());
                    info.put("message",exception.getMessage());
                    VitaContext.getErrorReporter().onUnexpected("vitaDatabaseOpenException",info);
                    VitaContext.getErrorReporter().onCaughtThrowable(exception);
                }finally {
                    // Released in finally so a failed open never leaves the write lock held.
                    lock.unlockWrite("VitaDatabase#ensureOpen");
                }
            }else {
                VitaContext.getErrorReporter().onUnexpected("vitaDatabaseOpenTryLockFailed");
            }
        }
    }


    @NonNull
    public VLock getLock() {
        return lock;
    }

    // Cached decorators, each built once per database instance under a class-wide monitor.
    @Nullable
    private volatile VitaAccessDao safelyVitaAccessDao;

    @Nullable
    private volatile VitaVersionDao safelyVitaVersionDao;

    @NonNull
    public abstract UriDao uriDao();

    @WorkerThread
    @NonNull
    public abstract VitaAccessDao accessDao();

    @WorkerThread
    @NonNull
    public abstract VitaVersionDao versionDao();


    @NonNull
    @Override
    @WorkerThread
    public VitaAccessDao safelyAccessDao() {
        if (null == safelyVitaAccessDao) {
            // The monitor is the class object, so it is shared by every VitaDatabase instance, not
            // just this one.
            synchronized (VitaAccessDao.class) {
                if (null == safelyVitaAccessDao) {
                    // The open is attempted under the lock before the wrapper exists, so the first
                    // query through the wrapper normally finds the file already open.
                    ensureOpen();
                    safelyVitaAccessDao = new SafelyVitaAccessDao(accessDao(),lock);
                }
            }
        }
        return safelyVitaAccessDao;
    }

    @NonNull
    @Override
    public UriDao safelyUriDao() {
        if (null == safelyUriDao) {
            synchronized (SafelyUriDao.class) {
                if (null == safelyUriDao) {
                    // Unlike the access and version wrappers, this one is built without calling
                    // ensureOpen first.
                    safelyUriDao = new SafelyUriDao(uriDao(),lock);
                }
            }
        }
        return safelyUriDao;
    }

    @NonNull
    @Override
    @WorkerThread
    public VitaVersionDao safelyVersionDao() {
        if (null == safelyVitaVersionDao) {
            synchronized (VitaVersionDao.class) {
                if (null == safelyVitaVersionDao) {
                    ensureOpen();
                    safelyVitaVersionDao = new SafelyVitaVersionDao(versionDao(),lock);
                }
            }
        }
        return safelyVitaVersionDao;
    }
}
