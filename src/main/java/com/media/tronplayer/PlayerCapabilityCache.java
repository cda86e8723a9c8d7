/*
 * Tracks player capabilities in two places. RTMP, MP3 and PCM support live as in-memory atomic
 * flags. Named capabilities and a player version live in a persistent key-value store reached
 * through AppShell's AppService, under the "PlayerCapabilityCache" namespace. Each store access
 * first calls ensureService and uses the service only when it is non-null; otherwise it calls
 * reportMissingImpl and keeps the default. The setters log through LoggerShell the same way before
 * they write.
 */
package com.media.tronplayer;

import app.shell.AppService;
import app.shell.AppShell;
import app.shell.LoggerService;
import app.shell.LoggerShell;

import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerCapabilityCache {
    private static final String TAG = "PlayerCapabilityCache";
    /**
     * The flags start false each time the class loads and are never persisted. AtomicBoolean lets
     * any thread set or read them without locking.
     */
    private static AtomicBoolean supportRtmp = new AtomicBoolean(false);
    private static AtomicBoolean supportMP3 = new AtomicBoolean(false);
    private static AtomicBoolean supportPCM = new AtomicBoolean(false);
    /**
     * This is the key getMMKVPlayerVersion reads. setMMKVPlayerVersion takes its key as a
     * parameter, so a writer must pass this same key for the read to see the write.
     */
    public static String PLAYER_VERSION = "player_version";
    /**
     * Returned when the store has no entry for the key or when no AppService is available.
     */
    private static String DEFAULT_VERSION = "1.0.3";
    /**
     * Returns false when the key is absent or the service is missing. The primitive result is
     * autoboxed, so the Boolean is never null.
     */
    public static Boolean getMMKVCapability(String key) {
        AppShell shell = AppShell.getInstance();
        shell.ensureService();
        AppService service = shell.service;
        boolean value = false;
        if (service != null) {
            value = service.getBoolean("PlayerCapabilityCache", key, false);
        } else {
            shell.reportMissingImpl();
        }
        return value;
    }

    public static String getMMKVPlayerVersion() {
        AppShell shell = AppShell.getInstance();
        String key = PLAYER_VERSION;
        String version = DEFAULT_VERSION;
        shell.ensureService();
        AppService service = shell.service;
        if (service != null) {
            version = service.getString("PlayerCapabilityCache", key, version);
        } else {
            shell.reportMissingImpl();
        }
        return version;
    }

    public static boolean isSupportMP3() {
        return supportMP3.get();
    }

    public static boolean isSupportPCM() {
        return supportPCM.get();
    }

    public static boolean isSupportRtmp() {
        return supportRtmp.get();
    }

    /**
     * A missing logger only triggers reportMissingImpl and does not stop the write. The store step
     * runs either way.
     */
    public static void setMMKVCapability(String key, boolean value) {
        LoggerShell logger = LoggerShell.getInstance();
        String message = "setMMKVCapability: " + key + " is " + value;
        logger.ensureService();
        LoggerService loggerService = logger.service;
        if (loggerService != null) {
            loggerService.i(TAG, message);
        } else {
            logger.reportMissingImpl();
        }
        AppShell shell = AppShell.getInstance();
        shell.ensureService();
        AppService service = shell.service;
        if (service != null) {
            service.putBoolean("PlayerCapabilityCache", key, value);
        } else {
            shell.reportMissingImpl();
        }
    }

    /**
     * Only the value appears in the log message, not the key it is stored under.
     */
    public static void setMMKVPlayerVersion(String key, String value) {
        LoggerShell logger = LoggerShell.getInstance();
        String message = "setMMKVPlayerVersion: " + value;
        logger.ensureService();
        LoggerService loggerService = logger.service;
        if (loggerService != null) {
            loggerService.i(TAG, message);
        } else {
            logger.reportMissingImpl();
        }
        AppShell shell = AppShell.getInstance();
        shell.ensureService();
        AppService service = shell.service;
        if (service != null) {
            service.putString("PlayerCapabilityCache", key, value);
        } else {
            shell.reportMissingImpl();
        }
    }

    /**
     * These setters change only the in-memory flags and nothing in the persistent store.
     */
    public static void setSupportMP3(boolean supportMP3) {
        PlayerCapabilityCache.supportMP3.set(supportMP3);
    }

    public static void setSupportPCM(boolean supportPCM) {
        PlayerCapabilityCache.supportPCM.set(supportPCM);
    }

    public static void setSupportRtmp(boolean supportRtmp) {
        PlayerCapabilityCache.supportRtmp.set(supportRtmp);
    }
}
