/*
 * Loads an Md5Checker from a JSON file on disk. It returns null when the path is null, names no
 * regular file, or cannot be read or parsed. Each read or parse failure is reported to the error
 * reporter with the raw text and the file's state, and each parse attempt logs its elapsed time.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class Md5CheckerReader {

    private static final String TAG = "Vita.Md5CheckerReader";

    @Nullable
    public static Md5Checker parseMd5Checker(@Nullable String md5CheckerPath) {
        if(md5CheckerPath == null) {
            return null;
        }
        File md5CheckerFile = new File(md5CheckerPath);
        if (!md5CheckerFile.exists() || !md5CheckerFile.isFile()) {
            return null;
        }

        long startTime = SystemClock.uptimeMillis();
        String parsedMd5Checker = null;
        try {
            parsedMd5Checker = CommandCommands.readFileToString(md5CheckerFile);
            Md5Checker md5Checker = JsonUtils.gson.fromJson(parsedMd5Checker, Md5Checker.class);
            if (md5Checker == null) {
                // A null parse result, which Gson gives for empty text, becomes an exception so it
                // is reported like other failures under the generic key.
                throw new Exception("empty md5Checker: " + md5CheckerPath);
            }
            return md5Checker;
        } catch (Exception e) {
            // Picks the report key by cause: IOException gives "invalidMd5CheckerWithIOE",
            // JsonSyntaxException gives "invalidMd5CheckerWithJSE", and anything else gives
            // "invalidMd5Checker".
            String errorKey = e instanceof IOException
                    ? "invalidMd5CheckerWithIOE"
                    : (e instanceof JsonSyntaxException? "invalidMd5CheckerWithJSE" : "invalidMd5Checker");
            HashMap<String, String> map = new HashMap<>();
            // The value is null when reading the file itself failed.
            map.put("parsed_md5_checker", parsedMd5Checker);
            map.put("exception", e.toString());
            map.put("can_read", String.valueOf(md5CheckerFile.canRead()));
            map.put("last_modified", String.valueOf(md5CheckerFile.lastModified()));
            map.put("file_length", String.valueOf(md5CheckerFile.length()));
            VitaContext
                    .getErrorReporter()
                    .onUnexpected(errorKey, map);
            Logger.e(TAG, "parseMd5Checker error", e);
            return null;
        } finally {
            // Runs on every return path that follows the read, including the successful one.
            long costTime = SystemClock.uptimeMillis() - startTime;
            Logger.v(TAG, "parse md5 checker: %s, cost: %s", md5CheckerPath, costTime);
        }
    }
}
