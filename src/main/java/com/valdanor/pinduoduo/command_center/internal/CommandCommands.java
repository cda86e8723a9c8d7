package com.valdanor.pinduoduo.command_center.internal;

import android.app.Activity;
import android.app.Application;
import android.app.PddActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.commandcenter.CommandCenter;
import com.valdanor.pinduoduo.commandcenter.CommandListener;
import com.valdanor.pinduoduo.common.notification.ChannelCreator;
import com.valdanor.pinduoduo.common.storage.CacheStorageLoader;
import com.valdanor.pinduoduo.http.exception.UnexpectedCodeException;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;
import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import compress.lib.sevenz.SevenZArchiveEntry;
import compress.lib.sevenz.SevenZArchiveInputStream;
import kotlin.ResultKt;

import report.params.CustomReportParams;

/**
 * Small static helpers the whole app shares: the application context, empty and equal checks,
 * digests, closing, file and scene-folder housekeeping, and liveness checks of pages.
 */
public final class CommandCommands {
    /**
     * The application, under each name the app reads it by; taken from the running process and
     * replaceable by start-up.
     */
    public static Application application = PddActivityThread.getApplication();
    /**
     * These aliases copy the value at class load; assigning application later leaves them pointing
     * at the old object.
     */
    public static Context appContext = application;
    public static Context context = application;
    public static Context a_4 = application;

    /** Creates notification channels; set on first use by the notification code. */
    public static ChannelCreator channelCreator;

    private CommandCommands() {
    }

    /**
     * True for null or length 0; text of only spaces counts as not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean W0(Collection<?> collection) {
        return isEmpty(collection);
    }

    /** Equal when both are null or both hold the same text. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * These aliases all compare as isEqual does: null equals only null.
     */
    public static boolean stringEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean textEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean versionEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean pathEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** Lower-case hex MD5 of the UTF-8 text; "" for null. */
    public static String md5(String text) {
        // A null gives "", which no digest equals, since every digest is 32 hex digits.
        if (text == null) {
            return "";
        }
        // A fresh digest per call, since a MessageDigest keeps state and cannot be shared across
        // threads.
        MessageDigest digest = md5Digest();
        // UTF-8 is fixed so the digest never depends on the platform's default charset.
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Lower-case hex MD5 of the file's bytes; "" when it can't be read. */
    public static String getFileMd5(File file) {
        // A folder or a missing file gives "" instead of an exception.
        if (file == null || !file.isFile()) {
            return "";
        }
        MessageDigest digest = md5Digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failure partway through gives "", never the digest of part of the file.
            return "";
        }
        return toHex(digest.digest());
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two digits per byte, the high half first; the mask keeps negative bytes from giving
            // a sign.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // IOException and runtime failures from close are dropped; an Error still
                // propagates.
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
                // nothing to do: the stream is given up either way
            }
        }
    }

    public static void closeSilently(Closeable closeable) {
        closeQuietly(closeable);
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readFileToString(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the length at open time; a file that grows meanwhile is read only up to
            // that length.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so this loops until the buffer is full or
            // the stream ends.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            // Only the off bytes actually read are decoded, so a file that shrank after length()
            // gives its shorter text.
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileAsString(File file) {
        return readFileToString(file);
    }

    /** Creates the file and its folders; true when it exists afterwards. */
    public static boolean createFile(File file) {
        // Anything already at the path, file or folder, counts as success.
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, createNewFile throws and false is
            // returned.
            parent.mkdirs();
        }
        try {
            // createNewFile is false when someone else made the file first; exists() still counts
            // that as success.
            return file.createNewFile() || file.exists();
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes one file or empty folder for the business biz. */
    public static boolean deleteFile(File file, String biz) {
        return CacheStorageLoader.createStorage().deleteFile(file, biz);
    }

    public static boolean Q(File file, String biz) {
        return deleteFile(file, biz);
    }

    /** Deletes a file or a folder with all it holds, for the business biz. */
    public static boolean deleteDir(File dir, String biz) {
        return CacheStorageLoader.createStorage().deleteTree(dir, biz);
    }

    public static boolean deleteFiles(File dir, String biz) {
        return deleteDir(dir, biz);
    }

    public static boolean R(File dir, String biz) {
        return deleteDir(dir, biz);
    }

    /** Empties the folder and keeps it; true when every entry went. */
    public static boolean cleanDirectory(File dir, String biz) {
        // A null dir, a plain file or an unreadable folder lists as null, so the result is true
        // with nothing deleted.
        File[] children = dir == null ? null : dir.listFiles();
        boolean all = true;
        if (children != null) {
            for (File child : children) {
                // &= rather than a short-circuit, so every child is tried even after one deletion
                // fails.
                all &= deleteDir(child, biz);
            }
        }
        return all;
    }

    public static boolean deleteRecursively(File file) {
        return SensitiveApi.deleteRecursively(file);
    }

    /** The scene's folder under the app's files folder, created when missing. */
    public static File getSceneDir(Context context, SceneType scene) {
        return CacheStorageLoader.createStorage().getFilesDirectory(context, scene);
    }

    public static File q0(Context context, SceneType scene) {
        return getSceneDir(context, scene);
    }

    public static File getStorageDir(Context context, SceneType scene) {
        return getSceneDir(context, scene);
    }

    public static File getFilesDir(Context context, SceneType scene) {
        return getSceneDir(context, scene);
    }

    public static String stringify(Object value) {
        return String.valueOf(value);
    }

    /** URL-encodes the text as UTF-8; null gives "". */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+", not "%20".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected; the text would then go
            // out unencoded.
            return text;
        }
    }

    public static double floor(double value) {
        return Math.floor(value);
    }

    /** Rethrows the failure that a coroutine step hands back as its result. */
    public static void checkResult(Object result) {
        // Throws the held exception when result is a failed Result; any other value returns
        // quietly.
        ResultKt.throwOnFailure(result);
    }

    /** True when a listener of the app itself is registered for the template id. */
    public static boolean isUserDefinedCommand(String templateId) {
        CommandCenter center = CommandCenter.getInstance();
        // Both the registered and the pending lists count; each is walked under its own monitor,
        // one after the other, never both at once.
        for (List<Pair<String, CommandListener>> list : new List[]{center.listeners, center.pendingListeners}) {
            synchronized (list) {
                for (Pair<String, CommandListener> pair : list) {
                    // Null pairs are skipped; a null templateId matches only a pair whose first is
                    // null.
                    if (pair != null && TextUtils.equals(pair.first, templateId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** A context is valid unless it is, or wraps, an activity that is finishing or destroyed. */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        Context base = context;
        // Peels wrappers such as themed contexts until an activity or a context that wraps
        // nothing.
        while (base instanceof ContextWrapper && !(base instanceof Activity)) {
            Context next = ((ContextWrapper) base).getBaseContext();
            // Stops at a null or self-referencing base, so the loop always ends.
            if (next == null || next == base) {
                break;
            }
            base = next;
        }
        // Any context that is not an activity, such as the application, always counts as valid.
        return !(base instanceof Activity) || isValidActivity((Activity) base);
    }

    public static boolean isActivityAlive(Context context) {
        return isContextValid(context);
    }

    public static boolean isActivityValid(Context context) {
        return isContextValid(context);
    }

    public static boolean isValidActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** A fragment is alive while it is added, not being removed, and its activity is valid. */
    public static boolean isFragmentAlive(Fragment fragment) {
        // A fragment with no activity fails here, since isValidActivity rejects null.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached()
                && isValidActivity(fragment.getActivity());
    }

    public static boolean isFragmentActive(Fragment fragment) {
        return isFragmentAlive(fragment);
    }

    // ---- members that the reporting part calls ----

    /**
     * An instance of the interface whose methods do nothing: the fallback where no implementation
     * is configured. Methods return null, false or zero.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<T> type) {
        // type must be an interface, or newProxyInstance throws IllegalArgumentException;
        // toString, equals and hashCode also reach this handler, giving null, false and 0.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> returnType = method.getReturnType();
            if (returnType == boolean.class) {
                return false;
            }
            // Object and boxed return types get null, so callers must handle null.
            if (returnType == void.class || !returnType.isPrimitive()) {
                return null;
            }
            // Each primitive gets a zero of its own boxed type; the proxy throws
            // ClassCastException when the boxed type does not match the return type.
            return returnType == char.class ? (Object) (char) 0 : returnType == long.class ? (Object) 0L
                    : returnType == float.class ? (Object) 0f : returnType == double.class ? (Object) 0d
                    : returnType == short.class ? (Object) (short) 0 : returnType == byte.class ? (Object) (byte) 0
                    : (Object) 0;
        });
    }

    public static boolean isNullOrEmpty(java.util.Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Bytes of all files below the folder, or the file's own size. */
    public static long getDirSize(File file) {
        // listFiles is null for a plain file or an unreadable folder, which then counts by its own
        // length(); a folder holding files of 10 and 20 bytes gives 30.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getDirSize(child);
        }
        return size;
    }

    /**
     * A number for the kind of failure, as the reports carry it: 0 none, 1 timeout, 2 refused or
     * unreachable, 3 unknown host, 4 TLS, 5 other I/O, 6 anything else.
     */
    public static int getExceptionCode(Throwable e) {
        // Order matters: every case below except the last is itself an IOException, so each must
        // be tested before the IOException check.
        if (e == null) {
            return 0;
        }
        if (e instanceof java.net.SocketTimeoutException) {
            return 1;
        }
        // Both are SocketExceptions raised before a connection is made.
        if (e instanceof java.net.ConnectException || e instanceof java.net.NoRouteToHostException) {
            return 2;
        }
        if (e instanceof java.net.UnknownHostException) {
            return 3;
        }
        if (e instanceof javax.net.ssl.SSLException) {
            return 4;
        }
        return e instanceof IOException ? 5 : 6;
    }

    /**
     * The failure of a request as a code: the response code of an unexpected response, else the
     * kind of failure (see getExceptionCode) as a negative number.
     */
    public static int getErrorCode(Exception e) {
        if (e instanceof UnexpectedCodeException) {
            // A response code is positive while other failures are negative or 0: a timeout gives
            // -1, a null failure 0.
            return ((UnexpectedCodeException) e).getResponseCode();
        }
        return -getExceptionCode(e);
    }

    /** The exception that e only wraps (as a task's or a reflective call's failure does), else e. */
    public static Exception unwrapException(Exception e) {
        // Only a plain RuntimeException counts as a wrapper, not its subclasses; a cause that is
        // an Error leaves e as it is.
        boolean wrapper = e instanceof ExecutionException || e instanceof InvocationTargetException
                || e.getClass() == RuntimeException.class;
        // Unwraps nested wrappers one by one: ExecutionException around RuntimeException around
        // IOException gives the IOException.
        return wrapper && e.getCause() instanceof Exception ? unwrapException((Exception) e.getCause()) : e;
    }

    /**
     * The diff types of component packages that this client can apply. None: the patch format of
     * the diffs is in no file here, so the server sends whole packages.
     */
    public static List<String> getAcceptDiffTypes() {
        return Collections.emptyList();
    }

    /** Sends a custom PMM report: its group id, then its tags and its text, float and long fields. */
    public static void trackCustomEvent(long id, Map<String, String> tags, Map<String, String> extras,
                                        Map<String, Float> floatFields, Map<String, Long> longFields) {
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        // The builder's fields are set directly; null maps go through as null.
        builder.id = id;
        builder.tags = tags;
        builder.extras = extras;
        builder.floatFields = floatFields;
        builder.longFields = longFields;
        ITracker.PMMReport().submit(builder.build());
    }

    public static void logInfo(String tag, String message) {
        Logger.i(tag, message);
    }

    /** Whether files can be saved to shared storage: from Android 10 on, or with the write permission. */
    public static boolean canWriteStorage(Context context) {
        // From API 29 the permission is not checked at all.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || SensitiveApi.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the component of this name is to read as not installed. None is: blocking by name
     * alone is retired (VitaManager.isBlock answers false), and a blocked version is kept from
     * updates by VersionBlockHelper instead.
     */
    public static boolean shouldBlockComp(String compName) {
        return false;
    }

    /** Whether the component has its own folder, dirName, in vita's component folder (files/.components). */
    public static boolean compDirExists(String dirName, String compId) {
        if (isEmpty(dirName)) {
            return false;
        }
        // A blank dirName already returned false; compId only feeds the log line.
        boolean exists = new File(new File(application.getFilesDir(), ".components"), dirName).isDirectory();
        Logger.d("CommandCommands", "component " + compId + " folder " + dirName + " exists: " + exists);
        return exists;
    }

    /**
     * Applies a config diff to the stored config. The diff format is in no file here, so this
     * fails, and the config update falls back to the full config.
     */
    public static byte[] patch(byte[] old, byte[] diff) throws IOException {
        throw new IOException("config diffs are not supported");
    }

    /**
     * Writes the new version of a component file from the old one and the diff's streams. No diff
     * type is accepted (getAcceptDiffTypes), so the server sends whole packages and this only fails.
     */
    public static void applyPatch(FileInputStream oldFile, InputStream in, InputStream out, InputStream old,
                                  FileOutputStream newFile, File oldPath) throws IOException {
        throw new IOException("component diffs are not supported: " + oldPath);
    }

    /** Unpacks the 7z archive read from in into dir; entries that would leave dir are skipped. */
    public static void extractSevenZip(InputStream in, String dir) throws IOException {
        SevenZArchiveInputStream archive = new SevenZArchiveInputStream(in);
        byte[] buffer = new byte[8192];
        SevenZArchiveEntry entry;
        while ((entry = archive.getNextEntry()) != null) {
            // A name holding "../" is skipped and nothing is written for it.
            if (entry.header.name.contains("../")) {
                continue;
            }
            File target = new File(dir, entry.header.name);
            if (entry.header.isDirectory()) {
                // The mkdirs result is not checked; a failure shows when a file inside cannot be
                // opened.
                target.mkdirs();
                continue;
            }
            // Parent folders are made on demand, since the archive may list a file before its
            // folder.
            target.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(target)) {
                int n;
                // Copies until the archive reports no more bytes for the current entry.
                while ((n = archive.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
