/*
 * Holds the in-memory state of one download task and converts it into a CallerInfo for callers.
 * Instances come from IrisInfoBuilder, filled either by code that creates a task or by
 * IrisInfoStore.toIrisInfo from a database row. Most fields are public and change in memory only.
 * setFileName and setStatus also write the new value straight to the task's row through the
 * IrisInfoStore singleton. The row's identity is irisId, the one final field, which every
 * write-through uses as its key.
 */
package iris.download.db;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.iris.CallerInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IrisInfo {
    public final String irisId;
    public int innerId;
    public int speedLimit;
    public int status;
    public int priority;
    public String url;
    public String filepath;
    public String fileName;
    public String cacheFilename;
    public String verifyMD5;
    public String appData;
    public long currentBytes;
    public long totalBytes;
    public long lastModification;
    public long timeout;
    public boolean isWifiRequired;
    public boolean isWeakReference;
    public boolean isAutoCallbackToUiThread;
    /**
     * Each IrisInfo owns its own map; the constructor copies the builder's entries into it instead
     * of sharing the builder's map.
     */
    public Map<String, String> headers = new HashMap<>();
    public int irisPriority;
    public String business;
    public boolean isFileControlByIris;
    public boolean isSendBroadcast;
    public int maxConnectionCount;
    public int connectionType;
    public String verifyKey;
    public int minCallbackInterval;
    public boolean topOfQueue;
    public boolean ignorePauseAll;

    /**
     * Copies every builder field except topOfQueue and ignorePauseAll, which start false. Because
     * the headers are copied entry by entry, later changes to the builder's map do not reach this
     * object.
     */
    public IrisInfo(IrisInfoBuilder builder) {
        irisId = builder.irisId;
        innerId = builder.innerId;
        speedLimit = builder.speedLimit;
        status = builder.status;
        priority = builder.priority;
        url = builder.url;
        filepath = builder.filepath;
        fileName = builder.fileName;
        cacheFilename = builder.cacheFilename;
        verifyMD5 = builder.verifyMD5;
        appData = builder.appData;
        currentBytes = builder.currentBytes;
        totalBytes = builder.totalBytes;
        lastModification = builder.lastModification;
        timeout = builder.timeout;
        isWifiRequired = builder.isWifiRequired;
        isWeakReference = builder.isWeakReference;
        isAutoCallbackToUiThread = builder.isCallbackToUi;
        headers.putAll(builder.headers);
        irisPriority = builder.irisPriority;
        business = builder.business;
        isFileControlByIris = builder.isFileControlByIris;
        isSendBroadcast = builder.isSendBroadcast;
        maxConnectionCount = builder.maxConnectionCount;
        connectionType = builder.connectionType;
        verifyKey = builder.verifyKey;
        minCallbackInterval = builder.minCallbackInterval;
    }

    /**
     * Returns null when fileName is null or empty, even if filepath is set; otherwise joins
     * directory and name, e.g. "/data/dl" and "a.apk" give /data/dl/a.apk.
     */
    @Nullable
    public File getFile() {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            return new File(filepath + File.separator + fileName);
        }
    }

    /**
     * Updates memory first, then the filename column of the row whose iris_id equals irisId; if
     * the store has no database, only the in-memory value changes and the failure is logged.
     */
    public void setFileName(@NonNull String filename) {
        fileName = filename;
        IrisInfoStore.getInstance().updateString(irisId, "filename", filename);
    }

    /**
     * Progress is kept in memory; the row is written when the task ends.
     */
    public void updateProgress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Unlike updateProgress, each status change is persisted at once, so the row's status column
     * tracks this field whenever the store's database exists.
     */
    public void setStatus(int status) {
        this.status = status;
        IrisInfoStore.getInstance().updateInteger(irisId, "status", status);
    }

    @NonNull
    public CallerInfo toDownloadRequest() {
        CallerInfo.Builder builder = new CallerInfo.Builder();
        builder.id = irisId;
        builder.url = url;
        builder.status = status;
        builder.fileName = fileName;
        // filePath receives the full path, directory plus separator plus name, not just the
        // directory stored in filepath.
        builder.filePath = filepath + File.separator + fileName;
        builder.currentBytes = currentBytes;
        builder.totalBytes = totalBytes;
        // The business value travels in the request's extra field.
        builder.extra = business;
        builder.appData = appData;
        builder.lastModification = lastModification;
        return new CallerInfo(builder);
    }

    @Override
    @NonNull
    public String toString() {
        return "IrisInfo{" +
                "irisId='" + irisId + '\'' +
                ", innerId=" + innerId +
                ", speedLimit=" + speedLimit +
                ", status=" + status +
                ", priority=" + priority +
                ", url='" + url + '\'' +
                ", filepath='" + filepath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", cacheFilename='" + cacheFilename + '\'' +
                ", verifyMD5='" + verifyMD5 + '\'' +
                ", appData='" + appData + '\'' +
                ", currentBytes=" + currentBytes +
                ", totalBytes=" + totalBytes +
                ", lastModification=" + lastModification +
                ", timeout=" + timeout +
                ", minCallbackInterval=" + minCallbackInterval +
                ", isWifiRequired=" + isWifiRequired +
                ", isWeakReference=" + isWeakReference +
                ", isAutoCallbackToUIThread=" + isAutoCallbackToUiThread +
                ", headers=" + headers +
                ", irisPriority=" + irisPriority +
                ", business='" + business + '\'' +
                ", isFileControlByIris=" + isFileControlByIris +
                ", isSendBroadcast=" + isSendBroadcast +
                ", maxConnectionCount=" + maxConnectionCount +
                ", connectionType=" + connectionType +
                ", verifyKey='" + verifyKey + '\'' +
                ", topOfQueue=" + topOfQueue +
                ", ignorePauseAll=" + ignorePauseAll +
                '}';
    }

    /**
     * Mutable field bag read once by the IrisInfo constructor. toIrisInfo never sets irisPriority
     * or minCallbackInterval, because the table has no columns for them, so tasks loaded from the
     * database always carry the defaults below.
     */
    public static final class IrisInfoBuilder {
        public String irisId;
        public int innerId;
        public int speedLimit;
        public int status;
        public int priority;
        public String url;
        public String filepath;
        public String fileName;
        public String cacheFilename;
        public String verifyMD5;
        public String appData;
        public long currentBytes;
        public long totalBytes;
        public long lastModification;
        public long timeout;
        public boolean isWifiRequired;
        public boolean isWeakReference;
        public boolean isCallbackToUi;
        public final Map<String, String> headers = new HashMap<>();
        /**
         * Default used unless the creator sets another value; it is never read from the database.
         */
        public int irisPriority = 2;
        public String business;
        public boolean isFileControlByIris;
        public boolean isSendBroadcast;
        public int maxConnectionCount;
        public int connectionType;
        public String verifyKey;
        /**
         * Default callback interval for new tasks and for every task loaded from the database.
         */
        public int minCallbackInterval = 1000;
    }
}
