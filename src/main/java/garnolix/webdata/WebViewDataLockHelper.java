/*
 * Prepares WebView data directories on API 28 and above, before any WebView starts. With
 * preparedForSys it probes the lock file in the system and meco data directories, and replaces one
 * that another process holds. Otherwise it sets one per-process data directory suffix on both the
 * platform and meco WebView classes. Below P it does nothing. Every failure is logged and
 * swallowed, so callers never see an exception.
 */
package garnolix.webdata;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.meco.base.utils.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import meco.logger.MLog;

/**
 * 高版本上处理WebView数据目录：非锁模式下设置数据目录后缀，
 * 锁模式下检查sys和meco的数据锁文件，被其它进程锁住时删除并重新创建
 */
public class WebViewDataLockHelper {
    private static final String TAG = "Uno.FastJsApiCompat";
    private static final String LOCK_RECREATE_KEY = "ab_enable_lock_recreate_web_data_5830";

    private static final String LOCK_FILE_NAME = "webview_data.lock";
    private static final String MECO_DATA_DIR_NAME = "app_meco_webview_meco";

    /**
     * 兼容WebView初始化
     */
    public static void applyCompatibility(String mecoProcessSuffix, boolean preparedForSys, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { // 低版本不进行特殊处理
            return;
        }

        if (preparedForSys) {
            MLog.i(TAG, "setWebViewCompatibility, enable lock recreate: %b");
            tryLockOrRecreateData(context);
        } else {
            applyDataDirectorySuffix(mecoProcessSuffix);
        }
    }

    /**
     *  若存在，则静默删除
     *
     */
    private static boolean deleteFileQuietly(@Nullable File file) {
        if (file == null) {
            // Returns true only when the file existed and FileUtils reported it deleted; a null or
            // missing file gives false.
            return false;
        }

        if (file.exists()) {
            return FileUtils.deleteQuietly(file);
        }

        return false;
    }

    private static void applyDataDirectorySuffix(String mecoProcessSuffix) {
        if (!TextUtils.isEmpty(mecoProcessSuffix)) {
            // Keeps only the text after the last colon, so "pkg:sandbox" becomes "sandbox", a
            // suffix without a colon stays as is, and "pkg:" becomes empty and falls back to the
            // pid.
            int index = mecoProcessSuffix.lastIndexOf(':');
            if (index >= 0) {
                mecoProcessSuffix = mecoProcessSuffix.substring(index + 1);
            }
        } else {
            mecoProcessSuffix = "";
        }

        try {
            if (TextUtils.isEmpty(mecoProcessSuffix)) {
                // 默认使用pid作为进程后缀
                mecoProcessSuffix = String.valueOf(Process.myPid());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                MLog.i(TAG, String.format("setDataDirectorySuffixNonMainProcess: %s", mecoProcessSuffix));
                // Both engines get the same suffix; the platform throws if a WebView is already in
                // use in this process, and the catch below only logs that.
                WebView.setDataDirectorySuffix(mecoProcessSuffix);
                meco.webkit.WebView.setDataDirectorySuffix(mecoProcessSuffix);
            }
        } catch (Throwable ignored) {
            MLog.e(TAG, "setDataDirectorySuffixNonMainProcess exception", ignored);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void tryLockOrRecreateData(Context context) {
        try {
            // getDir adds the "app_" prefix, so this opens app_webview for the system engine.
            final File sysWebViewDataDir = context.getDir("webview", Context.MODE_PRIVATE);
            File sysLockFile = new File(sysWebViewDataDir.getAbsolutePath(), LOCK_FILE_NAME);
            tryLockOrRecreateFile(sysLockFile);
            MLog.i(TAG, "tryLockOrRecreateData, sys executed");

            // substring(4) strips "app_" from the constant because getDir adds it back, so this
            // opens app_meco_webview_meco.
            final File mecoWebViewDataDir = context.getDir(MECO_DATA_DIR_NAME.substring(4), Context.MODE_PRIVATE);
            File mecoLockFile = new File(mecoWebViewDataDir.getAbsolutePath(), LOCK_FILE_NAME);
            // Runs only if the system step did not throw, because one catch covers both steps.
            tryLockOrRecreateFile(mecoLockFile);
            MLog.i(TAG, "tryLockOrRecreateData, meco executed");
        } catch (Throwable t) {
            MLog.e(TAG, "tryLockOrRecreateData, caught: ", t);
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void tryLockOrRecreateFile(@NonNull File file) {
        // 文件不存在则不处理
        if (!file.exists()) {
            // A missing lock file means there is no earlier data to guard, so it is not created
            // here.
            return;
        }
        boolean executed = false;

        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            final FileChannel channel = randomAccessFile.getChannel();
            // tryLock returns null when another program holds the lock; an overlapping lock
            // already held in this process throws instead and lands in the catch below, which also
            // recreates the file.
            FileLock fileLock = channel.tryLock();
            if (fileLock == null) {
                // 'null' means that it is locked by another process

                // 删除文件，删除成功则重新创建
                createFile(file, deleteFileQuietly(file));
                executed = true;
            } else {
                // The lock was free, so it is released at once and the file is left untouched.
                fileLock.close();
                executed = false;
            }
        } catch (Exception e) {
            MLog.e(TAG, "tryLockOrRecreateFile", e);
            // 此时不能保证文件存在，仅在存在且删除成功时重新创建
            boolean shallRecreateFile = file.exists() ? deleteFileQuietly(file) : false;
            createFile(file, shallRecreateFile);
            executed = true;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Throwable t) {
                    MLog.e(TAG, "tryLockOrRecreateFile, randomAccessFile.close", t);
                }
            }
        }

        MLog.i(TAG, "tryLockOrRecreateFile, executed: %b", executed);
    }

    private static void createFile(File file, boolean shallRecreateFile) {
        try {
            // Creates the file only when the caller asks and the path is now free; createNewFile
            // leaves an empty lock file.
            if (shallRecreateFile && !file.exists()) {
                boolean res = file.createNewFile();
                MLog.i(TAG, "createFile, res: %b", res);
            }
        } catch (Exception e) {
            MLog.e(TAG, "createFile", e);
        }
    }
}
