/*
 * Lazily builds one VitaDatabase through Room and forwards open and DAO requests to it. Creation
 * and reset both run under the VitaDatabase.class monitor, so handleException can drop a corrupt
 * database and the next getDataBase call builds a fresh one. Each forwarding method reads the
 * current instance again, so later calls reach the rebuilt database, while DAOs fetched earlier
 * still belong to the old instance.
 */
package com.valdanor.pinduoduo.arch.vita.database;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.access.VitaAccessDao;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriDao;
import com.valdanor.pinduoduo.arch.vita.database.version.VitaVersionDao;

public class VitaDatabaseProviderImpl implements VitaDatabaseProvider {

    private volatile VitaDatabase vitaDatabase;

    private static final String TAG = "Vita.VitaDatabaseProviderImpl";

    @NonNull
    private VitaDatabase getDataBase() {
        // read into a local so a concurrent reset in handleException cannot make this return null
        VitaDatabase database = vitaDatabase;
        if (database == null) {
            synchronized (VitaDatabase.class) {
                if (vitaDatabase == null) {
                    // Main-thread queries are allowed. A version-2 file runs MIGRATION_2_3 then
                    // MIGRATION_3_4; a version with no migration path, such as 1, is dropped and
                    // recreated empty by the destructive fallback.
                    vitaDatabase = Room.databaseBuilder(VitaContext.getVitaProvider()
                            .getApplication(), VitaDatabase.class, VitaDatabase.DATABASE_NAME)
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .addMigrations(VitaDatabase.MIGRATION_2_3)
                            .addMigrations(VitaDatabase.MIGRATION_3_4)
                            .build();
                }
                // Read again inside the lock so the value returned is whichever instance the
                // winning thread built.
                database = vitaDatabase;
            }
        }
        return database;
    }

    @Override
    public void ensureOpen(){
        getDataBase().ensureOpen();
    }

    @Override
    public void handleException(@NonNull Exception exception) {
        Logger.i(TAG, "handleException begin, exception: %s", exception.getClass().getName());
        // Only corruption is acted on; any other exception is only logged.
        if (exception instanceof SQLiteDatabaseCorruptException) {
            String switch_database_delete_when_corrupt = VitaContext.getConfigCenter().getExpValue("vita_database_delete_when_corrupt", "false");
            // Deletion is gated by a config experiment value that must be exactly "true"; the
            // default "false" or any other value leaves the database in place.
            if (!TextUtils.equals("true", switch_database_delete_when_corrupt)) {
                return;
            }
            synchronized (VitaDatabase.class) {
                // Cleared before deleting, under the same monitor getDataBase builds under, so no
                // thread caches the old instance after its file is gone and the next getDataBase
                // call builds a new one.
                vitaDatabase = null;
                boolean result = VitaContext.getApplication().deleteDatabase(VitaDatabase.DATABASE_NAME);
                Logger.i(TAG, "handleException finish, exception: %s, has deleted: %s", exception.getClass().getName(), result);
                // Tracks event code 40 with "true" or "false" depending on whether deleteDatabase
                // removed the file.
                VitaContext.getModuleProvider().errorTracker().track(40, String.valueOf(result));
            }
        }
    }


    @Override
    public VitaAccessDao safelyAccessDao() {
        return getDataBase().safelyAccessDao();
    }

    @Override
    public UriDao safelyUriDao() {
        return getDataBase().safelyUriDao();
    }

    @Override
    public VitaVersionDao safelyVersionDao() {
        return getDataBase().safelyVersionDao();
    }
}
