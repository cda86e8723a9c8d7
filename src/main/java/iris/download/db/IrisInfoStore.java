/*
 * Gives the rest of the downloader one shared access point to the task tables, turning rows into
 * IrisInfo and StartInfo objects and writing single columns back. getInstance creates the store
 * lazily from DownloadManager's context. The store then sends every read and write through one
 * IrisSqliteImp, building each WHERE clause with SelectionBuilder. When no context was available,
 * sqliteImp stays null and every method falls back to -1, false, null or an empty list instead of
 * throwing. Cursors from queries are owned and closed here, and callers receive plain objects or
 * counts.
 */
package iris.download.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import app.iris.util.DownloadManager;
import app.iris.util.IrisUtils;
import app.iris.util.TaskReporter;
import iris.download.db.IrisSqliteImp.SelectionBuilder;
import download.core.IrisLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IrisInfoStore {
    private static final String SQLITE_TAG = "Iris.SQLiteHelper";
    private static final String IRIS_INFO_TABLE = "irisCallerInfo";
    private static final String IRIS_START_INFO_TABLE = "irisStartInfo";

    /**
     * Volatile so that the unsynchronized first read in getInstance sees a fully constructed store
     * published by another thread.
     */
    public volatile static IrisInfoStore instance;
    /**
     * 直接与数据库交互的对象
     */
    public IrisSqliteImp sqliteImp;

    /**
     * If the context is not yet set, the store is still created with sqliteImp null. The singleton
     * keeps that instance, so later calls through it keep taking the null branches.
     */
    public IrisInfoStore() {
        Context context = DownloadManager.getContext();
        if (context != null) {
            sqliteImp = new IrisSqliteImp(context);
        } else {
            IrisLog.error(SQLITE_TAG, "SQLite: Context is null, IrisDownloadService not initialed.");
            TaskReporter.reportError(4, "Context is null.");
        }
    }

    @NonNull
    public static IrisInfoStore getInstance() {
        IrisInfoStore local = instance;
        if (local == null) {
            synchronized (IrisInfoStore.class) {
                local = instance;
                if (local == null) {
                    instance = local = new IrisInfoStore();
                }
            }
        }
        return local;
    }

    /**
     * 将数据库查询的Cursor转换为任务详情对象
     * @param cursor Cursor对象
     * @return 转换完成的对象
     */
    @Nullable
    public static IrisInfo toIrisInfo(@NonNull Cursor cursor) {
        IrisInfo.IrisInfoBuilder builder = new IrisInfo.IrisInfoBuilder();
        try {
            // The headers column holds a JSON object of string pairs, parsed with the shared Gson
            // instance before the other columns are read.
            Map<String, String> map = IrisUtils.GSON.fromJson(
                    cursor.getString(cursor.getColumnIndexOrThrow("headers")),
                    new TypeToken<Map<String, String>>() {}.getType()
            );
            builder.irisId = cursor.getString(cursor.getColumnIndexOrThrow("iris_id"));
            builder.innerId = cursor.getInt(cursor.getColumnIndexOrThrow("inner_id"));
            builder.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            builder.filepath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
            builder.fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            builder.cacheFilename = cursor.getString(cursor.getColumnIndexOrThrow("cache_filename"));
            builder.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            builder.appData = cursor.getString(cursor.getColumnIndexOrThrow("app_data"));
            builder.currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
            builder.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
            builder.lastModification = cursor.getLong(cursor.getColumnIndexOrThrow("last_modification"));
            builder.speedLimit = cursor.getInt(cursor.getColumnIndexOrThrow("speed_limit"));
            builder.isWifiRequired = cursor.getInt(cursor.getColumnIndexOrThrow("wifi_required")) == 1;
            builder.isWeakReference = cursor.getInt(cursor.getColumnIndexOrThrow("weak_reference")) == 1;
            builder.isCallbackToUi = cursor.getInt(cursor.getColumnIndexOrThrow("callback_ui")) == 1;
            builder.business = cursor.getString(cursor.getColumnIndexOrThrow("business"));
            builder.isFileControlByIris = cursor.getInt(cursor.getColumnIndexOrThrow("file_control_by_iris")) == 1;
            builder.isSendBroadcast = cursor.getInt(cursor.getColumnIndexOrThrow("send_broadcast")) == 1;
            builder.maxConnectionCount = cursor.getInt(cursor.getColumnIndexOrThrow("max_connection_count"));
            builder.connectionType = cursor.getInt(cursor.getColumnIndexOrThrow("connection_type"));
            // If the JSON parse produced no map, putAll throws here and the catch below turns the
            // row into null.
            builder.headers.putAll(map);
            builder.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
            builder.verifyMD5 = cursor.getString(cursor.getColumnIndexOrThrow("verify_md5"));
            builder.verifyKey = cursor.getString(cursor.getColumnIndexOrThrow("verify_key"));
            builder.timeout = cursor.getLong(cursor.getColumnIndexOrThrow("timeout"));
        } catch (Exception e) {
            IrisLog.error(SQLITE_TAG, "makeIrisInfo error:" + e.getMessage());
            return null;
        }
        return new IrisInfo(builder);
    }

    /**
     * 查询数据库中特定字段内容相同的数量
     * @param key 字段名称
     * @param value 字段值
     * @return 数量
     */
    @SuppressLint("Range")
    public int countWhere(@NonNull String key, @NonNull Object value) {
        if (sqliteImp != null) {
            int result = -1;
            String[] resultColumns = new String[] { "iris_id" };
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals(key, value + "");
            Cursor cursor = sqliteImp.query(IRIS_INFO_TABLE, resultColumns, whereCond.build());
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
            return result;
        }
        return -1;
    }

    /**
     * 通过任务的最后修改时间来查询任务，会将符合条件的任务查出来
     * @param latest 环境时间戳，大于此时间的任务会被忽略掉
     * @return 过期的任务列表
     */
    @NonNull
    public List<IrisInfo> getExpired(long latest) {
        List<IrisInfo> list = new ArrayList<>();
        try {
            if (sqliteImp != null) {
                // The number goes straight into the clause, e.g. latest = 5000 gives
                // last_modification <= 5000, which is inclusive.
                String whereCond = "last_modification <= " + latest;
                Cursor cursor = sqliteImp.query(IRIS_INFO_TABLE, null, whereCond);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            IrisInfo irisDownloadInfo = toIrisInfo(cursor);
                            if (irisDownloadInfo != null) {
                                list.add(irisDownloadInfo);
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            IrisLog.error(SQLITE_TAG, "getExpiredInfo error:" + e.getMessage());
        }
        return list;
    }

    /**
     * 通过IrisId获取一个任务详情对象
     * @param id 任务ID
     * @return 任务对象
     */
    @Nullable
    public IrisInfo getIrisInfo(@NonNull String id) {
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals("iris_id", id + "");
            Cursor cursor = sqliteImp.query(IRIS_INFO_TABLE, null, whereCond.build());
            if (cursor != null) {
                // The return value is not checked; a missing row is handled by toIrisInfo's catch
                // instead.
                cursor.moveToFirst();
                IrisInfo irisDownloadInfo = toIrisInfo(cursor);
                IrisLog.error(SQLITE_TAG, "getIrisDownloadInfo cursor count:" + cursor.getCount());
                cursor.close();
                return irisDownloadInfo;
            }
        }
        return null;
    }

    /**
     * 获取没有被统计过的任务启动情况，通过对比process来筛选
     * @return 任务列表
     */
    @NonNull
    public List<StartInfo> getUnreportedStartInfos() {
        List<StartInfo> list = new ArrayList<>();
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            // Builds the clause by hand on the public selection buffer, e.g. pid 1234 gives
            // start_process!="1234".
            whereCond.selection.append("start_process").append("!=\"").append(android.os.Process.myPid() + "").append("\"");
            Cursor cursor = sqliteImp.query(IRIS_START_INFO_TABLE, null, whereCond.build());
            if (cursor != null) {
                // On an empty result moveToFirst fails and leaves the cursor after the last row,
                // so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    StartInfo startInfo;
                    try {
                        startInfo = new StartInfo();
                        startInfo.irisId = cursor.getString(cursor.getColumnIndexOrThrow("iris_id"));
                        startInfo.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                        startInfo.business = cursor.getString(cursor.getColumnIndexOrThrow("business"));
                        startInfo.startTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("start_timestamp"));
                        startInfo.retryCount = cursor.getInt(cursor.getColumnIndexOrThrow("retry_count"));
                        startInfo.startProcess = cursor.getString(cursor.getColumnIndexOrThrow("start_process"));
                    } catch (Exception e) {
                        IrisLog.error(SQLITE_TAG, "makeStartInfo error:" + e.getMessage());
                        startInfo = null;
                    }
                    if (startInfo != null) {
                        list.add(startInfo);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                IrisLog.error(SQLITE_TAG, "getNeedReportStartInfo: Cursor is null.");
            }
        }
        return list;
    }

    /**
     * 删除一个任务
     * @param id 任务ID
     * @return 是否删除成功
     */
    public boolean removeIrisInfo(@NonNull String id) {
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals("iris_id", id);
            return sqliteImp.delete(IRIS_INFO_TABLE, whereCond.build()) != -1;
        } else {
            IrisLog.error(SQLITE_TAG, "remove task[" + id + "] failed, irisSQLiteImp is null.");
        }
        return false;
    }

    /**
     * 删除任务统计记录
     * @param id 任务ID
     */
    public void deleteStartInfo(@NonNull String id) {
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals("iris_id", id);
            // Result is ignored; failures are only reported inside delete.
            sqliteImp.delete(IRIS_START_INFO_TABLE, whereCond.build());
        } else {
            IrisLog.error(SQLITE_TAG, "delete task:[" + id + "] failed , irisSQLiteImp is null");
        }
    }

    /**
     * 更新一个整数类型的任务参数
     * @param id 任务ID
     * @param key 字段名称
     * @param value 字段值
     */
    public void updateInteger(@NonNull String id, @NonNull String key, int value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals("iris_id", id);
            int result = sqliteImp.update(IRIS_INFO_TABLE, whereCond.build(), contentValues);
            IrisLog.error(SQLITE_TAG, "updateInteger: id:" + id + " key:" + key + " value:" + value + " result:" + result);
        } else {
            IrisLog.error(SQLITE_TAG, "updateInteger task:[" + id + "] failed , irisSQLiteImp is null");
        }
    }

    /**
     * Records how often the task's start was retried, on its start row.
     */
    public void updateRetryCount(@NonNull String id, int retryCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("retry_count", retryCount);
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals("iris_id", id);
            // The number of rows changed is discarded, so a task without a start row is not
            // reported.
            sqliteImp.update("irisStartInfo", whereCond.build(), contentValues);
        }
    }

    /**
     * 更新一个字符串类型的任务参数
     * @param id 任务ID
     * @param key 字段名称
     * @param value 字段值
     */
    public void updateString(@NonNull String id, @NonNull String key, @NonNull String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, value);
        if (sqliteImp != null) {
            SelectionBuilder whereCond = IrisSqliteImp.newSelectionBuilder();
            whereCond.whereEquals("iris_id", id);
            int result = sqliteImp.update(IRIS_INFO_TABLE, whereCond.build(), contentValues);
            IrisLog.error(SQLITE_TAG, "updateString: id:" + id + " key:" + key + " value:" + value + " result:" + result);
        } else {
            IrisLog.error(SQLITE_TAG, "updateString task:[" + id + "] failed , irisSQLiteImp is null");
        }
    }
}
