/*
 * Holds a list of MD5 values loaded from the "vita.ignore_comp_sub_md5" configuration, with a
 * built-in JSON default, and reloads it whenever that key changes. An id is on the ignore list
 * when the part after its first 12 characters hashes to a listed value. For such ids, getCompId
 * returns the MD5 of the whole id and shouldIgnore returns true. Loading and listener registration
 * happen in the static initializer when the class loads.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import config.api.ConfigChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CompIdUtils {

    private static final String TAG = "Vita.CompIdUtils";
    private static final String DEFAULT_VALUE = "[\"f2a7a9465bd586e2c20fe329b4c06b4e\",\"353fea5deb6fec2344fc91d32fad995e\"," +
            "\"d97761eaa60e040d2c542b03958dab46\",\"7f671b7bcfc947f3a8d3dda5baa60712\",\"302d7b1d081ad80d5c79b0a470f02ec8\"]";
    /**
     * Replaced as a whole by updateConfig rather than edited in place, so readers see either the
     * old list or the new one.
     */
    private static List<String> shouldIgnoreCompSubMd5 = new ArrayList<>();

    /**
     * A null or empty id gives "", and an id shorter than 12 characters is returned unchanged. A
     * listed id is returned as the MD5 of the full id, not of the part after the first 12
     * characters.
     */
    public static String getCompId(String sourceComponentId) {
        if (TextUtils.isEmpty(sourceComponentId)) {
            return "";
        }

        if (sourceComponentId.length() < 12) {
            return sourceComponentId;
        }
        // For an id of exactly 12 characters, substring(12) is empty, so the hash of the empty
        // string is what gets checked.
        String subMd5 = CommandCommands.md5(sourceComponentId.substring(12));
        if (shouldIgnoreCompSubMd5.contains(subMd5)) {
            return CommandCommands.md5(sourceComponentId);
        }
        return sourceComponentId;
    }

    /**
     * Uses the same test as getCompId but only reports whether the id matches.
     */
    public static boolean shouldIgnore(String sourceComponentId) {
        if (TextUtils.isEmpty(sourceComponentId)) {
            return false;
        }

        if (sourceComponentId.length() < 12) {
            return false;
        }
        String subMd5 = CommandCommands.md5(sourceComponentId.substring(12));
        if (shouldIgnoreCompSubMd5.contains(subMd5)) {
            return true;
        }
        return false;
    }

    static {
        // Loads the list before registering the listener, so it is filled before any caller can
        // use it.
        updateConfig();
        Configuration.getInstance().staticRegisterListener("vita.ignore_comp_sub_md5", false,new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String prevValue, @Nullable String curValue) {
                Logger.i(TAG, "onConfigChanged, key is %s", key);
                updateConfig();
            }
        });
    }

    private static void updateConfig() {
        String shouldIgnoreCompMd5Str = Configuration.getInstance().getConfiguration("vita.ignore_comp_sub_md5", DEFAULT_VALUE);
        Logger.i(TAG, "shouldIgnoreCompMd5Str is %s", shouldIgnoreCompMd5Str);
        List<String> updateSubMd5List = GsonUtils.fromJson(shouldIgnoreCompMd5Str, new TypeToken<List<String>>() {
        }.getType());
        // When parsing yields null, the current list is kept instead of being replaced.
        if (updateSubMd5List == null) {
            updateSubMd5List = shouldIgnoreCompSubMd5;
        }
        shouldIgnoreCompSubMd5 = updateSubMd5List;
        Logger.i(TAG, "shouldIgnoreCompSubMd5 size is %s", shouldIgnoreCompSubMd5.size());
    }
}
