/*
 * Wraps one per-process SQLite database behind synchronized delete, insert, query and update
 * methods, with failures turned into -1 or null plus an error report. The constructor opens the
 * database once. Every operation first checks dbHelper, which stays null if that open failed. The
 * methods take the WHERE clause as a ready-made string, usually built by the nested
 * SelectionBuilder, and pass no bind arguments to SQLite.
 */
package iris.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.iris.util.IrisUtils;
import app.iris.util.TaskReporter;
import download.core.IrisLog;

import java.util.HashMap;

public class IrisSqliteImp {
    private static final String IRIS_SQLITE_IMPL_TAG = "Iris.SQLiteImp";

    public IrisDbOpenHelper dbHelper;

    /**
     * Catches Throwable so that a failure to create or open the database is reported and leaves
     * dbHelper null rather than crashing the caller.
     */
    public IrisSqliteImp(@NonNull Context context) {
        try {
            int version = IrisDbOpenHelper.VERSION;
            String processName = IrisUtils.getProcessSuffix(context);
            // The file name includes the process suffix, so each process gets its own database
            // file. The helper is opened with version 1.
            IrisDbOpenHelper dbOpenHelper = new IrisDbOpenHelper(context, "iris_downloader_" + processName + "_v12.db", null, 1);
            // create database immediately
            dbOpenHelper.getReadableDatabase();
            // Assigned only after the open succeeded, so a non-null dbHelper means the database
            // file exists with its tables.
            dbHelper = dbOpenHelper;
        } catch (Throwable e) {
            String stackTrace = Log.getStackTraceString(e);
            reportError("create", stackTrace);
        }
    }

    @NonNull
    public static SelectionBuilder newSelectionBuilder() {
        return new SelectionBuilder();
    }

    /**
     * 删除数据库数据
     * @param table 表名称
     * @param whereCond sql where语句后的查询条件，传入null会全部删除
     * @return 删除的数量，-1为失败
     */
    public synchronized int delete(@NonNull String table, @Nullable String whereCond) {
        if (dbHelper == null) {
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "database not been created correctly");
            return -1;
        }
        if (TextUtils.isEmpty(whereCond)) {
            whereCond = null;
        }
        try {
            int result = dbHelper.getWritableDatabase().delete(table, whereCond, null);
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "delete table:" + table + " selection:" + whereCond + " result:" + result);
            return result;
        } catch(Throwable e) {
            String stackTrace = Log.getStackTraceString(e);
            reportError("delete", stackTrace);
        }
        return -1;
    }

    /**
     * 向数据库插入数据
     * @param table 表名称
     * @param contentValues 插入的内容
     * @return 插入成功后内容的id
     */
    public synchronized long insert(@NonNull String table, @NonNull ContentValues contentValues) {
        if (dbHelper == null) {
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "database not been created correctly");
            return -1;
        }
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            long result = database.insert(table, null, contentValues);
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "insert table:" + table + " id:" + contentValues.get("iris_id") + " result:" + result);
            return result;
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            reportError("insert", stackTrace);
            return -1;
        }
    }

    /**
     * 查询数据库的数据
     * @param table 表名称
     * @param resultColumns 表中的字段，传null为查询全部字段
     * @param whereCond sql where语句后的查询条件，传null为查询表中全部内容
     * @return 查询结果的Cursor管理对象
     */
    @Nullable
    public synchronized Cursor query(@NonNull String table, @Nullable String[] resultColumns, @Nullable String whereCond) {
        if (dbHelper == null) {
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "database not been created correctly");
            return null;
        }
        if (TextUtils.isEmpty(whereCond)) {
            whereCond = null;
        }
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.query(table, resultColumns, whereCond, null, null, null, null);
            // Calling getCount here makes the query run at once, so SQL errors surface inside this
            // try block and not later in the caller.
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "select " + table + " where " + whereCond + " result count:" + cursor.getCount());
            return cursor;
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            reportError("query", stackTrace);
        }
        return null;
    }

    /**
     * SQLite出现错误时触发，上报错误并打印日志
     * @param type 错误发生过程
     * @param message 错误内容
     */
    public final void reportError(@NonNull String type, @NonNull String message) {
        HashMap<String, String> dimensions = new HashMap<>();
        dimensions.put("operation", type);
        TaskReporter.reportToMarmot(6, message, dimensions);
        IrisLog.error(IRIS_SQLITE_IMPL_TAG, "SQLite Error:" + type + " msg:" + message);
    }

    /**
     * 更新数据库的数据
     * @param table 表名称
     * @param whereCond sql where语句后的查询条件，传null为更新表中全部内容
     * @param contentValues 要更新的内容
     * @return 更新的数量
     */
    public synchronized int update(@NonNull String table, @Nullable String whereCond, @NonNull ContentValues contentValues) {
        if (dbHelper == null) {
            IrisLog.error(IRIS_SQLITE_IMPL_TAG, "database not been created correctly");
            return -1;
        }
        if (TextUtils.isEmpty(whereCond)) {
            whereCond = null;
        }
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int result = database.update(table, contentValues, whereCond, null);
            IrisLog.debug(IRIS_SQLITE_IMPL_TAG, "update table:" + table + " selection:" + whereCond + " result:" + result + " ContentValue:"
                    + contentValues.toString());
            return result;
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            reportError("update", stackTrace);
        }
        return -1;
    }

    /**
     * Accumulates a WHERE clause as text; build returns exactly what was appended.
     */
    public static class SelectionBuilder {
        public final StringBuilder selection;

        public SelectionBuilder() {
            selection = new StringBuilder();
        }

        @NonNull
        public String build() {
            return selection.toString();
        }

        @NonNull
        public SelectionBuilder whereEquals(@NonNull String key, @NonNull String value) {
            // double quotes inside the value are doubled so it stays one quoted literal
            selection.append(key).append("=\"").append(String.valueOf(value).replace("\"", "\"\"")).append("\"");
            return this;
        }
    }
}
