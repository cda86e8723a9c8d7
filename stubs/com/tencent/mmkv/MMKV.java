/*
 * Stand-in for Tencent MMKV (com.tencent.mmkv), whose served build is a native library with no JVM
 * variant, in the changed form this app calls (getString/1, decodeStringWithCode, ...). One store
 * per mmapID, cached per process like MMKV's own instances; values are kept as text in memory and
 * written through to <files dir>/mmkv/<mmapID> on every change, so they survive a new instance and
 * a restart. The crypt key is accepted but not used: nothing is encrypted.
 */
package com.tencent.mmkv;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final Map<String, MMKV> instances = new HashMap<>();
    private static File rootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                values.clear();
            }
        }
    }

    /** Where the stores live: the app's files dir, as MMKV.initialize(context) picks by default. */
    public static synchronized File rootDir() {
        if (rootDir == null) {
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                throw new IllegalStateException("MMKV: no application yet");
            }
            rootDir = new File(app.getFilesDir(), "mmkv");
        }
        return rootDir;
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE);
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null);
    }

    /**
     * mode is ignored. Unlike MMKV's MULTI_PROCESS_MODE, a write by another process is not seen
     * here, because a store reads its file only when it is first made in this process.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir(), mmapID));
            instances.put(mmapID, kv);
        }
        return kv;
    }

    private synchronized String read(String key) {
        return key == null ? null : values.getProperty(key);
    }

    /** Sets or (value null) removes key and writes the store; false when the file can't be written. */
    private synchronized boolean write(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    private boolean save() {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        String value = read(key);
        return value != null ? value : defValue;
    }

    public MMKV putString(String key, String value) {
        write(key, value);
        return this;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = read(key);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public MMKV putBoolean(String key, boolean value) {
        write(key, String.valueOf(value));
        return this;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        String value = read(key);
        try {
            return value != null ? Integer.parseInt(value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public MMKV putInt(String key, int value) {
        write(key, String.valueOf(value));
        return this;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        String value = read(key);
        try {
            return value != null ? Long.parseLong(value) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public MMKV putLong(String key, long value) {
        write(key, String.valueOf(value));
        return this;
    }

    public MMKV remove(String key) {
        write(key, null);
        return this;
    }

    public void removeValueForKey(String key) {
        write(key, null);
    }

    public boolean containsKey(String key) {
        return read(key) != null;
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized void clear() {
        values.clear();
        save();
    }

    /** Reads key; code 0 and a true state when the store could be read. */
    public MMKVDataWithCode decodeStringWithCode(String key, String defValue) {
        return new MMKVDataWithCode(0, getString(key, defValue), key != null);
    }

    /** Writes key; code 0 and a true state when it reached the file, else code -1. */
    public MMKVDataWithCode encodeStringWithCode(String key, String value) {
        boolean written = write(key, value);
        return new MMKVDataWithCode(written ? 0 : -1, value, written);
    }
}
