/*
 * Static helpers for the download code: copying a file into place and verifying the copy, hashing
 * files with MD5, resolving the current process and from it a per-process save directory, reading
 * URL hosts, turning a task's state into a bit flag, and flattening multi-valued headers. The save
 * path is built from several of these: getDefaultSavePath calls getProcessSuffix, which calls
 * getCurrentProcessName. The first path that resolves is kept in cachedSavePath. copyFile verifies
 * with md5 when it is given an expected hash; md5 turns the digest into text with toHex.
 */
package app.iris.util;

import calnetec.StatusUtil;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.scheduling.ThreadExecutor;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import report.sink.ReportSink;
import report.params.CustomReportParams;
import app.download.dispatch.DispatchCall;
import app.download.dispatch.DownloadDispatcher;
import download.DownloadCore;
import download.listener.DownloadTask;
import download.core.IrisLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class IrisUtils {

    public static final Pattern URL_PATTERN = Pattern.compile(".*\\\\|/([^\\\\|/|?]*)\\??");

    public static final Gson GSON = new Gson();

    @NonNull
    public static String toHex(@NonNull byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte value : bytes) {
            // Adding 256 makes every unsigned byte print as three hex digits, and dropping the
            // first keeps a leading zero, so each byte gives exactly two digits. For example, 0x0A
            // gives 10 + 256 = 266, which prints as "10a" and becomes "0a"; -1 gives 255 + 256 =
            // 511, which prints as "1ff" and becomes "ff".
            String hexString = Integer.toString((value & 255) + 256, 16);
            sb.append(hexString.substring(1));
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Returns whether the copy verified, with a message saying why. Verification compares file
     * lengths when oldMd5 is null or empty, and otherwise compares oldMd5 with the MD5 of the
     * target. Any exception deletes whatever exists at targetPath and returns false.
     */
    @NonNull
    public static Pair<Boolean, String> copyFile(@NonNull String business, @NonNull String oldPath, @NonNull String targetPath, @Nullable String oldMd5) {
        String result;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        boolean copySuccess = false;
        try {
            File target = new File(targetPath);
            File old = new File(oldPath);
            // 1. 目标文件已存在时先删除，删除成功则上报覆盖事件。
            if (target.exists()) {
                // The overwrite event (id 10310, tagged with the business) is reported only when
                // the delete succeeds.
                boolean deleted = com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi.deleteFile(target);
                if (deleted) {
                    IrisLog.debug("Iris.Utils", "delete old targetFile file.");
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("event", "file_overwrite");
                    tags.put("business", business);
                    ReportSink reportSink = ITracker.PMMReport();
                    CustomReportParams.Builder builder = new CustomReportParams.Builder();
                    builder.id = 10310L;
                    builder.tags = tags;
                    reportSink.submit(builder.build());
                }
            }
            // 2. 保证新文件所在的文件夹存在
            File parentFolder = target.getParentFile();
            // mkdirs returns false when the folder already exists, so this logs only folders it
            // created.
            if (parentFolder != null && parentFolder.mkdirs()) {
                IrisLog.debug("Iris.Utils", "make new directory:" + parentFolder.getAbsolutePath());
            }
            // createNewFile returns false if the target still exists, for example when the delete
            // above failed. Then no bytes are copied, and the check below runs against the file
            // already at targetPath.
            boolean newFile = target.createNewFile();
            if (newFile) { // 新文件创建成功，拷贝（老→新）
                inputChannel = (new FileInputStream(old)).getChannel();
                outputChannel = (new FileOutputStream(target)).getChannel();
                // The whole source is transferred in one call starting at offset 0. The length or
                // MD5 check afterwards is what shows whether the target matches the source.
                outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
            }
            // 校验拷贝结果
            result = "copy success";
            if (TextUtils.isEmpty(oldMd5)) { // 检验文件大小是否一致
                if (target.exists() && target.length() == old.length()) {
                    copySuccess = true;
                } else {
                    result = "file length not correct. origin:" + old.length() + " target:" + target.length();
                }
            } else { // 检验MD5
                // md5 returns "" for an empty or unreadable target, so such a target can match
                // only an empty expected hash, and that case never reaches here.
                String targetMd5 = IrisUtils.md5(target);
                if (TextUtils.equals(oldMd5, targetMd5)) {
                    copySuccess = true;
                } else {
                    result = "copy failed, md5 not equals, old Md5:" + oldMd5 + " new Md5:" + targetMd5;
                }
            }
        } catch (Exception e) {
            // getMessage may be null, which makes the message end in "null".
            result = "error occur while copy e:" + e.getMessage();
            // 清除拷贝出错的文件
            if (!TextUtils.isEmpty(targetPath)) {
                File failedFile = new File(targetPath);
                if (failedFile.exists() && com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi.deleteFile(failedFile)) {
                    IrisLog.debug("Iris.Utils", "copy deleted failed file:" + targetPath);
                }
            }
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                IrisLog.debug("Iris.Utils", "close file stream error, e:" + e.getMessage());
            }
        }
        IrisLog.debug("Iris.Utils", "copy result: " + result);
        return new Pair<>(copySuccess, result);
    }

    /**
     * Returns the lowercase hex MD5, 32 characters, of the file's bytes. It returns "" when the
     * file is null, missing or zero-length, or when reading or hashing throws.
     */
    @NonNull
    public static String md5(@Nullable File file) {
        InputStream inputStream = null;
        String result;
        if (file != null && file.exists() && file.length() != 0L) {
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                int read = 0;
                // read starts at 0 so the loop runs at least once. It reads in 1024-byte chunks
                // until the stream returns -1, and skips zero-length reads.
                while (read != -1) {
                    read = inputStream.read(buffer);
                    if (read > 0) {
                        digest.update(buffer, 0, read);
                    }
                }
                String hex = toHex(digest.digest());
                return hex;
            } catch (Exception e) {
                result = "";
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        IrisLog.error("Iris.Utils", "file to md5 failed", e);
                    }
                }
            }

            return result;
        } else {
            IrisLog.debug("Iris.Utils", "file is null or not exists or file length === 0. return empty stream.");
            return "";
        }
    }

    /**
     * Finds the running process whose pid equals this process's pid and returns its name. It
     * returns "" when none matches or when the lookup throws.
     */
    @NonNull
    public static String getCurrentProcessName(@NonNull Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi.getSystemService(context, Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi.getRunningAppProcesses(activityManager)) {
                if (runningAppProcessInfo.pid == pid) {
                    IrisLog.debug("Iris.Utils", "ProcessId:" + runningAppProcessInfo.processName);
                    return runningAppProcessInfo.processName;
                }
            }
        } catch (Exception e) {
            IrisLog.debug("Iris.Utils", "getCurrentProcessName: " + e.getMessage());
        }
        return "";
    }

    /**
     * A cache file no download has written for seven days, the age at which task rows expire,
     * counts as unused; a newer file may belong to a download whose row is not written yet.
     */
    public static boolean isUnused(@NonNull File file) {
        // 604800000 ms = 7 × 24 × 60 × 60 × 1000, which is seven days.
        return System.currentTimeMillis() - file.lastModified() > 604800000L;
    }

    /**
     * An empty value means no path has been resolved yet. While it stays empty, each
     * getDefaultSavePath call tries again.
     */
    @NonNull
    public static volatile String cachedSavePath = "";

    /**
     * Synchronized so that concurrent first callers resolve the path only once. Given a files dir
     * F, the main process gets F/iris, and a process named "pkg:Push" in package "pkg" gets
     * F/iris/push. A null context or files dir returns the cached value, "" at first, and caches
     * nothing.
     */
    @NonNull
    public synchronized static String getDefaultSavePath() {
        if (!TextUtils.isEmpty(cachedSavePath)) {
            return cachedSavePath;
        }
        Context context = DownloadManager.getContext();
        if (context != null) {
            File private_path = context.getFilesDir();
            if (private_path != null) {
                String defaultSavePath = private_path.getAbsolutePath() + File.separator + "iris";
                String processSuffix = getProcessSuffix(context);
                // An empty suffix comes from an unresolved process name, because "".replace(...)
                // stays "". That case falls back to the main process's path.
                if (!TextUtils.isEmpty(processSuffix) && !TextUtils.equals("main", processSuffix)) {
                    defaultSavePath += (File.separator + processSuffix);
                }
                IrisLog.debug("Iris.Utils", "iris default save path:" + defaultSavePath);
                cachedSavePath = defaultSavePath;
            } else {
                IrisLog.debug("Iris.Utils", "getFilesDir return null.");
            }
        }
        return cachedSavePath;
    }

    @NonNull
    public static String getHost(@NonNull String url) {
        String host = "";
        try {
            Uri uri = Uri.parse(url);
            if (uri == null) {
                IrisLog.info("Iris.Utils", "url:" + url + " parse null");
            } else {
                host = uri.getHost();
                host = host != null ? host : "";
            }
            return host;
        } catch (Exception e) {
            IrisLog.info("Iris.Utils", "url:" + url + " parse error:" + e);
            return "";
        }
    }

    @NonNull
    public static String getProcessSuffix(@NonNull Context context) {
        String currentProcessName = IrisUtils.getCurrentProcessName(context);
        String packageName = context.getPackageName();
        if (TextUtils.equals(packageName, currentProcessName)) {
            return "main";
        }
        // Strips the "package:" prefix and lowercases the rest, so "pkg:Remote" gives "remote". A
        // name that does not start with the package comes back whole, only lowercased.
        return currentProcessName.replace(packageName + ":", "").toLowerCase();
    }

    /**
     * Starts from the resolved task status and lets the dispatcher override it. A call that is
     * queued but not enabled counts as PENDING; otherwise a task the dispatcher reports as running
     * counts as RUNNING.
     */
    public static int getTaskStatusCode(@NonNull DownloadTask task) {
        StatusUtil.Status status = DownloadTask.TaskStatusResolver.resolve(task);
        DownloadDispatcher dispatcher = DownloadCore.getInstance().dispatcher;
        boolean isPending;
        // Holding the dispatcher's lock keeps the lookup and the read of enabled together. The &&
        // means second is read only when a call was found.
        synchronized (dispatcher) {
            Pair<Boolean, DispatchCall> taskInfo = dispatcher.findCall(task);
            isPending = taskInfo.first && !taskInfo.second.enabled;
        }
        if (isPending) {
            status = StatusUtil.Status.PENDING;
        } else if (dispatcher.isRunning(task)) {
            status = StatusUtil.Status.RUNNING;
        }
        // 按状态序号映射为位标志
        switch (status.ordinal()) {
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Joins each header's values with "|". For example, ["a", "b"] gives "a|b", and an empty list
     * gives "". Entries with a null key are dropped.
     */
    @NonNull
    public static Map<String, String> joinHeaderValues(@NonNull Map<String, List<String>> headers) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                StringBuilder valueBuilder = new StringBuilder();
                Iterator<String> values = entry.getValue().iterator();
                if (values.hasNext()) {
                    valueBuilder.append(values.next());
                }
                while (values.hasNext()) {
                    valueBuilder.append("|").append(values.next());
                }
                result.put(entry.getKey(), valueBuilder.toString());
            }
        }
        return result;
    }

    /**
     * Fetches the sub-thread executor for the given biz once, when constructed, and keeps it in
     * thread.
     */
    public static class BizHolder {
        public final ThreadExecutor thread;

        public BizHolder(@NonNull SubThreadBiz delegate) {
            thread = ThreadPoolDelegate.Holder.INSTANCE.subThreadPool.getSubThreadExecutor(delegate);
        }
    }
}
