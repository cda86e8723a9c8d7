package app.core.module.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads back a download that the system download service ran for one of the app's callers (named
 * by its tag): how it ended and the content that was saved with it as its description.
 */
public class DownloadHelper {

    private final Context context;

    public DownloadHelper(Context context, String tag) {
        this.context = context;
    }

    /** The record of the download, or null when the system knows no download of that id. */
    public DownloadRecord query(long downloadId) {
        // A device without the download service reads as no record.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return null;
        }
        // The cursor is closed on every return path. An id filter matches at most one download.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            DownloadRecord record = new DownloadRecord();
            // Throws IllegalArgumentException if the column is absent, rather than reading index
            // -1.
            record.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            record.content = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
            return record;
        }
    }

    public static class DownloadRecord {
        /** One of DownloadManager's STATUS_ values. */
        public int status;
        /**
         * The download's description column, where the caller stored its content.
         */
        public String content;
    }
}
