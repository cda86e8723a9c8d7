/*
 * Creates the SQLite schema for the downloader: one table of per-task download settings and
 * progress, keyed by task id, and one table of task start records. IrisSqliteImp builds this
 * helper and opens the database straight away, so onCreate runs on the first open of each database
 * file and the tables exist before any query.
 */
package iris.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class IrisDbOpenHelper extends SQLiteOpenHelper {
    public static final int VERSION = 0;

    public IrisDbOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is not passed on; handing SQLite null makes it use its default
        // cursor for every query.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase sqLiteDatabase) {
        // Holds one row per task, since iris_id is the primary key; boolean flags are stored as 0
        // or 1 integers, and IrisInfoStore reads them back as true only when the value equals 1.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS irisCallerInfo( iris_id TEXT PRIMARY KEY, inner_id INTEGER, url TEXT, filepath TEXT, filename VARCHAR, cache_filename TEXT, app_data TEXT, speed_limit INTEGER DEFAULT -1, status INTEGER, current_bytes BIGINT, total_bytes BITINT, priority INTEGER, callback_ui TINYINT(1) DEFAULT 0,verify_md5 TEXT, verify_key TEXT, timeout BIGINT, business VARCHAR,file_control_by_iris TINYINT(1) DEFAULT 0,max_connection_count INTEGER, last_modification BIGINT, wifi_required TINYINT(1) DEFAULT 0, weak_reference TINYINT(1) DEFAULT 0, send_broadcast TINYINT(1) DEFAULT 0,connection_type INTEGER, headers TEXT )");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS irisStartInfo( iris_id TEXT PRIMARY KEY, url TEXT, start_timestamp BIGINT, start_process TEXT, retry_count INTEGER, business TEXT)");
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onOpen(@NonNull SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging is switched on every time a connection is opened, not only when the
        // file is first created.
        setWriteAheadLoggingEnabled(true);
    }

}
