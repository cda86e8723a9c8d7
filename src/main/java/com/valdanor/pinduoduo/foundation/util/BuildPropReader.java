/*
 * Reads system properties from the build.prop file in the system root directory. It keeps a small
 * static cache of selected ROM and version keys that every instance shares. Either constructor
 * fills the cache once, under a class lock, when it is empty. Lookups check the cache first and
 * otherwise fall back to the full parsed file, which each instance loads the first time it needs
 * it.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.os.Environment;
import android.os.PddSystemProperties;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class BuildPropReader implements PropertyReader{

    /**
     * Filled only by reloadCache. If none of the listed keys has a value, it stays empty and each
     * new instance tries again.
     */
    public static volatile Map<String, String> propertyCache = new ConcurrentHashMap<>();

    public BuildPropReader() {
        if (propertyCache.isEmpty()) {
            synchronized (BuildPropReader.class) {
                if (propertyCache.isEmpty()) {
                    reloadCache();
                }
            }
        }
    }

    /**
     * This is a per-instance copy of the parsed file, and it stays null until getBuildProperties
     * first runs.
     */
    public Properties buildProperties;


    @Override
    public String getProperty(@NonNull String key) {
        String value = propertyCache.get(key);
        // Cached keys take priority; any other key is read from the parsed file, which is loaded
        // on first use.
        return value == null ? getBuildProperties().getProperty(key) : value;
    }

    @Override
    public String getPropertyOrDefault(@NonNull String key, String def) {
        String value = propertyCache.get(key);
        return value == null ? getBuildProperties().getProperty(key, def) : value;
    }

    @NonNull
    public final Properties getBuildProperties() {
        Properties properties = buildProperties;
        if (properties == null) {
            FileInputStream is = null;
            properties = new Properties();
            try {
                File file = new File(Environment.getRootDirectory(), "build.prop");
                is = new FileInputStream(file);
                properties.load(is);
            } catch (Exception e) {
                Logger.e("getProperties", e);
            } finally {
                CommandCommands.closeQuietly(is);
            }
            // Stored even when the read failed, so later lookups on this instance use the empty
            // set instead of retrying the file.
            buildProperties = properties;
        }
        return properties;
    }

    public final void reloadCache() {
        Properties properties = getBuildProperties();
        List<String> keys = Arrays.asList("ro.miui.ui.version.name", "ro.build.version.emui",
                "ro.build.version.opporom", "ro.build.version.oplusrom", "ro.smartisan.version", "ro.vivo.os.version",
                "ro.miui.ui.version.code", "ro.miui.internal.storage", "ro.build.version.incremental");
        for (String key : keys) {
            String value = properties.getProperty(key);
            // Only the EMUI key has a second source: when the file lacks it, the system property
            // is queried instead.
            if (TextUtils.equals("ro.build.version.emui", key) && value == null) {
                value = PddSystemProperties.get(key, null);
            }
            // Null values are skipped because ConcurrentHashMap rejects them.
            if (value != null) {
                propertyCache.put(key, value);
            }
        }
    }

    /**
     * Behaves like the no-argument constructor. The argument is never read, so callers may pass
     * null.
     */
    public BuildPropReader(EmptyArg arg) {
        if (propertyCache.isEmpty()) {
            synchronized (BuildPropReader.class) {
                if (propertyCache.isEmpty()) {
                    reloadCache();
                }
            }
        }
    }
}
