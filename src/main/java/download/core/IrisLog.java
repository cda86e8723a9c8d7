package download.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.iris.util.DownloadManager;

/**
 * The downloader's log: lines go to the sink the app sets, or to the platform log before it does.
 * Also tells content uris apart from files.
 */
public final class IrisLog {

    /**
     * Volatile so a sink set on one thread is seen by the download threads.
     */
    @Nullable
    public static volatile LogSink logSink;

    private IrisLog() {
    }

    public static void debug(String tag, String msg) {
        // Read once, so a sink cleared between the check and the call cannot cause a null
        // dereference. The same pattern is used in every method.
        LogSink sink = logSink;
        if (sink != null) {
            sink.logDebug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.logInfo(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.logWarn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.logError(tag, msg, null);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, @Nullable Exception exception) {
        LogSink sink = logSink;
        if (sink != null) {
            sink.logError(tag, msg, exception);
        } else {
            Log.e(tag, msg, exception);
        }
    }

    /**
     * False for null, for file uris and for plain paths.
     */
    public static boolean isContentUri(@Nullable Uri uri) {
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    /**
     * The size the content provider gives for the uri, or 0 when it gives none.
     */
    public static long getContentUriSize(@NonNull Uri uri) {
        // Returns 0 when there is no context, no row, or no size column. Exceptions thrown by the
        // provider are not caught here.
        if (DownloadManager.getContext() == null) {
            return 0;
        }
        // The try accepts a null cursor: closing is skipped, and the method returns 0.
        try (Cursor cursor = DownloadManager.getContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.SIZE);
                return index < 0 ? 0 : cursor.getLong(index);
            }
        }
        return 0;
    }

    public interface LogSink {
        void logDebug(String tag, String msg);

        void logInfo(String tag, String msg);

        void logWarn(String tag, String msg);

        void logError(String tag, String msg, @Nullable Exception exception);
    }
}
