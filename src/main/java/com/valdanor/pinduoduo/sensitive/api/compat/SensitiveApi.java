package com.valdanor.pinduoduo.sensitive.api.compat;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioRecord;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valdanor.core.log.Logger;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The one wrapper through which the app reaches system services, device ids and file deletion.
 * Each call goes straight to the framework; a null argument gives a null, empty or false result
 * instead of an exception.
 */
public final class SensitiveApi {
    /** Whether the clipboard may be written; on unless start-up turns it off. */
    public static final Guard guard = new Guard();
    /** Whether a running recorder may be stopped; on unless start-up turns it off. */
    public static final Guard recordStopGuard = new Guard();

    private SensitiveApi() {
    }

    public static final class Guard {
        /**
         * Volatile, so a switch-off made on one thread is seen by the others without locking.
         */
        public volatile boolean allowed = true;

        public boolean isAllowed() {
            return allowed;
        }
    }

    public static ClipData getPrimaryClip(ClipboardManager manager) {
        return manager == null ? null : manager.getPrimaryClip();
    }

    public static Object getSystemService(Context context, String name) {
        return context == null ? null : context.getSystemService(name);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager manager) {
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // Never null: a null manager and a null framework result both give an empty list.
        return processes == null ? Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : processes;
    }

    public static String getOperator(Object telephonyManager) {
        // Any other object, null included, gives null instead of a cast failure.
        return telephonyManager instanceof TelephonyManager
                ? ((TelephonyManager) telephonyManager).getNetworkOperator() : null;
    }

    public static String getExtraInfo(NetworkInfo info) {
        return info == null ? null : info.getExtraInfo();
    }

    public static int checkPermission(Context context, String permission) {
        // Asks for this process's own pid and uid, so the result is the app's own grant.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static String getSecureString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static File getExternalStoragePublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * The app's own folder for files of type (e.g. Environment.DIRECTORY_PICTURES) on external
     * storage, or under the files dir when there is none.
     */
    public static File getStorageDir(Context context, String type) {
        // Null when external storage is unavailable; a folder under the files dir is then used
        // instead.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
            // A failed mkdirs is not reported, and callers get the path either way.
            dir.mkdirs();
        }
        return dir;
    }

    /** Records who asked for a sensitive value. */
    public static void logStackTrace(String stackTrace) {
        Logger.i("SensitiveApi", stackTrace);
    }

    /** Deletes a file or an empty folder; true when it is gone. */
    public static boolean delete(File file) {
        // A file that is already gone counts as deleted, so a second delete also returns true.
        return file != null && (file.delete() || !file.exists());
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    /** Deletes a file or a folder with all it holds; true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        // Null for a plain file or an unreadable folder; only the file itself is then deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. If any child remains, the parent's delete fails, and
                // the final result reports it.
                deleteRecursively(child);
            }
        }
        return delete(file);
    }

    /** Starts recording from the microphone. */
    public static void startRecording(AudioRecord record) {
        record.startRecording();
    }

    /** Releases the recorder and the microphone with it. */
    public static void release(AudioRecord record) {
        record.release();
    }

    public static boolean isEnabled(BluetoothAdapter adapter) {
        // False without an adapter.
        return adapter != null && adapter.isEnabled();
    }

    /** The connection state of the profile (BluetoothProfile.HEADSET, ...); disconnected without an adapter. */
    public static int getProfileConnectionState(BluetoothAdapter adapter, int profile) {
        return adapter == null ? BluetoothProfile.STATE_DISCONNECTED : adapter.getProfileConnectionState(profile);
    }
}
