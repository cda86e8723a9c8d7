/*
 * Reads a component's .manifest file and returns the set of entries listed after its keep marker.
 * A file is accepted when its first line passes the header check and its second starts with
 * "VERSION:"; every later line after a line whose trimmed text is "KEEP:" is collected. Any
 * failure is reported with file diagnostics and returned as null internally, and readKeepFiles
 * turns that into an empty set, optionally after one retry governed by a config switch read once
 * at class load.
 */
package com.valdanor.pinduoduo.arch.vita.fs.manifest;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 读取manifest文件
 */
public class ManifestReader {

    private static final String TAG = "Vita.ManifestReader";
    private static final String FIRST_LINE = "PDD_MANIFEST";
    private static final String KEEP_LINE = "KEEP:";
    private static final String VERSION_LINE_PREFIX = "VERSION:";

    /**
     * Evaluated once when the class loads, defaulting to "false", so later changes to the config
     * value do not affect this process.
     */
    private static final boolean ENABLE_RETRY = TextUtils.equals("true",
            VitaContext.getConfigCenter().getExpValue("vita_opt_parse_manifest_file_retry",
                    "false"));

    /**
     * 从 .manifest 中，读取所有要保留的文件：
     *
     * @param manifestFile .manifest文件
     * @return 如果读取失败，则为空集合
     */
    @NonNull
    public static Set<String> readKeepFiles(@Nullable File manifestFile,
                                            String compUniqueName,
                                            String compVersion) {
        // A null file is logged and treated like a failed read.
        if (manifestFile == null) {
            Logger.w(TAG, "read .manifest's keep, but manifestFile is null!");
            return new HashSet<>(0);
        }

        Set<String> result = innerReadKeepFiles(manifestFile, compUniqueName, compVersion, false);
        // The retry happens only after a failed first read; an empty set from a successful read is
        // not retried.
        if (ENABLE_RETRY && result == null) {
            result = innerReadKeepFiles(manifestFile, compUniqueName, compVersion, true);
        }
        // Callers never receive null; a failure and a manifest without entries both yield an empty
        // set.
        if (result == null) {
            return new HashSet<>(0);
        } else {
            return result;
        }
    }


    /**
     * 不抛异常的私有实现
     */
    @Nullable
    private static Set<String> innerReadKeepFiles(@NonNull File manifestFile,
                                                  String compUniqueName,
                                                  String compVersion,
                                                  boolean isRetry) {
        Logger.i(TAG, "read .manifest's keep, compId: %s, compVer: %s, manifestFile: %s",
                compUniqueName, compVersion, manifestFile);
        String firstLine = null;
        String versionLine = null;
        Set<String> resultSet = null;

        Exception exception;
        FileInputStream fileInputStream;
        BufferedReader reader = null;
        try {
            // Opened inside the try so a missing or unreadable file lands in the catch below and
            // is classified there.
            fileInputStream = new FileInputStream(manifestFile);
            reader = new BufferedReader(new InputStreamReader(fileInputStream));

            // 检查第一行：
            firstLine = reader.readLine();
            if (firstLine == null || !FIRST_LINE.endsWith(firstLine.trim())) {
                Logger.e(TAG, "read .manifest's keep, but first line: %s", firstLine);
                throw buildException("invalid first line of manifest", "FL");
            }

            // 校验文件版本
            versionLine = reader.readLine();
            // Only the prefix is checked; the version value itself is not compared.
            if (versionLine == null || !versionLine.trim().startsWith(VERSION_LINE_PREFIX)) {
                Logger.e(TAG, "read .manifest's keep, but version line: %s", versionLine);
                throw buildException("invalid version line of manifest", "VL");
            }

            // Lines before the marker are skipped; for example "PDD_MANIFEST", "VERSION:1",
            // "a.js", "KEEP:", "b.js", " c.js" yields {"b.js", " c.js"}.
            boolean keep = false;
            resultSet = new HashSet<>();
            while (true) {
                String s = reader.readLine();
                if (s == null)
                    break;
                // Once keep is set this test is skipped, so a second "KEEP:" line is collected as
                // an entry; entries are stored untrimmed, blank lines included.
                if (!keep && KEEP_LINE.equals(s.trim())) {
                    keep = true;
                    continue;
                }
                if (keep)
                    resultSet.add(s);
            }
            Logger.i(TAG, "read .manifest's keep success, file size: %s", resultSet.size());
            // This return leaves the method, so the code after finally runs only after a caught
            // exception, and exception is then non-null.
            return resultSet;

        } catch (Exception e) {
            exception = e;
        } finally {
            // Runs on success and failure alike; reader is still null when opening the file fails.
            CommandCommands.closeQuietly(reader);
        }

        // 调用到这里，说明发生了异常
        String mark = "invalidManifest";
        // FileNotFoundException is tested before IOException because it is a subclass and would
        // otherwise get the generic IOException mark.
        if (exception instanceof FileNotFoundException) {
            mark = "invalidManifestWithFNFE";
        } else if (exception instanceof SecurityException) {
            mark = "invalidManifestWithSE";
        } else if (exception instanceof IOException) {
            mark = "invalidManifestWithIOE";
        } else if (exception instanceof ManifestParseException) {
            // Header and version failures give "invalidManifestWithFL" and
            // "invalidManifestWithVL"; any other exception keeps "invalidManifest".
            mark += "With" + ((ManifestParseException) exception).mark;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("first_line", firstLine);
        map.put("version_line", versionLine);
        // Non-null only when the exception came while reading entries, in which case it holds the
        // entries collected so far.
        map.put("ret_content", resultSet == null ? null : resultSet.toString());
        map.put("manifest_file", manifestFile.toString());
        map.put("comp_version", compVersion);
        map.put("exception", exception.toString());
        // File state is read at report time, after the failed attempt, not when the read was made.
        map.put("file_exists", String.valueOf(manifestFile.exists()));
        map.put("is_file", String.valueOf(manifestFile.isFile()));
        map.put("can_read", String.valueOf(manifestFile.canRead()));
        map.put("last_modified", String.valueOf(manifestFile.lastModified()));
        map.put("file_length", String.valueOf(manifestFile.length()));
        // "1" when retries are off; with them on, "2" for the first attempt and "3" for the retry.
        map.put("retry", ENABLE_RETRY ? isRetry ? "3" : "2" : "1");
        VitaContext.getErrorReporter().onCompUnexpected(mark, compUniqueName, map);
        Logger.e(TAG, "fail to read .manifest's keep: ", exception);
        return null;
    }

    /**
     * The mark becomes the suffix of the reported error name in innerReadKeepFiles.
     */
    private static ManifestParseException buildException(String message, String mark) {
        ManifestParseException e = new ManifestParseException(message);
        e.mark = mark;
        return e;
    }

    public static class ManifestParseException extends Exception {
        public String mark;
        public String compUniqueName;
        public String compVersion;
        public File manifestFile;

        public ManifestParseException(String message) {
            super(message);
        }
    }

}
