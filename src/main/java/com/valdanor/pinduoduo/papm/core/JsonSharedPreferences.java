/*
 * Implements SharedPreferences on top of one JSONObject per name, saved as JSON text in a file
 * named name + "_sp" under the PapmCore data directory. getInstance caches one object per name,
 * and the constructor loads the file after first restoring any leftover .tmp backup. The reader
 * and its single editor share the same JSONObject, so every put is visible to getters at once, and
 * commit or apply only decide when the whole object is written out. All access to that object
 * synchronizes on it. Change listeners are accepted but never called.
 */
package com.valdanor.pinduoduo.papm.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool;
import app.obtedor.util.PapmUtils;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSharedPreferences implements SharedPreferences {

    /**
     * Live contents, shared by reference with the editor and assigned only in the constructor.
     */
    @NonNull
    public JSONObject data;
    /**
     * The one editor that every edit() call returns.
     */
    @NonNull
    public JsonEditor editor;

    /**
     * Cache of instances by name, guarded by synchronizing on the map itself.
     */
    public static Map<String, JsonSharedPreferences> instances = new HashMap<>();

    /**
     * Writes straight into the shared JSONObject and saves it through commitRunnable; there is no
     * separate pending change set, so a put takes effect in memory even if commit or apply is
     * never called.
     */
    public static class JsonEditor implements Editor {
        @NonNull
        public JSONObject data;
        public File file;
        public File tempFile;

        private JsonEditor(JSONObject data, File file) {
            this.data = data;
            this.file = file;
            // Backup path used while writing; the JsonSharedPreferences constructor looks for the
            // same name when loading.
            tempFile = new File(file.getPath() + ".tmp");
        }

        // the old file is kept as the .tmp copy until the new content is written
        public Runnable commitRunnable = new Runnable() {
            @Override
            public void run() {
                // Locks the Runnable itself, so a commit on the caller's thread and an apply on
                // the worker pool never write the file at the same time.
                synchronized (this) {
                    String content;

                    // Takes a snapshot of the JSON under the data lock, so puts from other threads
                    // can go on while the file is being written.
                    synchronized (data) {
                        content = data.toString();
                    }

                    // Moves the old file aside as the backup. If a backup is already there from an
                    // unfinished write, it is kept and the current file is simply overwritten.
                    if (!tempFile.exists() && file.exists()) {
                        file.renameTo(tempFile);
                    }
                    // On success the backup is no longer needed; on failure the partly written
                    // file is deleted, so the next load restores the backup.
                    if (PapmUtils.writeStringToFile(content, file)) {
                        SensitiveApi.delete(tempFile);
                    } else {
                        SensitiveApi.delete(file);
                    }
                }
            }
        };

        @Override
        public Editor putString(String key, @Nullable String value) {
            // A null value leaves any existing entry untouched instead of removing it.
            if (value == null) {
                return this;
            }
            synchronized (data) {
                try {
                    data.put(key, value);
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "putString error.", e);
                }
            }
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            if (values == null) {
                return this;
            }
            // Sets are stored as a JSON array in the set's iteration order; getStringSet reads
            // them back into a HashSet.
            JSONArray array = new JSONArray();
            for (String value : values) {
                array.put(value);
            }
            synchronized (data) {
                try {
                    data.put(key, array);
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "putStringSet error.", e);
                }
            }
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            synchronized (data) {
                try {
                    data.put(key, value);
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "putInt error.", e);
                }
            }
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            synchronized (data) {
                try {
                    data.put(key, value);
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "putLong error.", e);
                }
            }
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            synchronized (data) {
                try {
                    data.put(key, value);
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "putFloat error.", e);
                }
            }
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            synchronized (data) {
                try {
                    data.put(key, value);
                } catch (JSONException e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "putBoolean error.", e);
                }
            }
            return this;
        }

        @Override
        public Editor remove(String key) {
            synchronized (data) {
                data.remove(key);
            }
            return this;
        }

        @Override
        public Editor clear() {
            synchronized (data) {
                // Removes keys through the iterator instead of swapping in a new JSONObject,
                // because the preferences object holds this same instance and must see the change.
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
            return this;
        }

        @Override
        public boolean commit() {
            // Drops any write already posted by apply, then writes synchronously on the calling
            // thread; it returns true even when the file write fails.
            PapmThreadPool.getInstance().getWorkerPool().handler.removeCallbacks(commitRunnable);
            commitRunnable.run();
            return true;
        }

        @Override
        public void apply() {
            // Removing before posting merges repeated apply calls into one write of the latest
            // contents, for example three quick applies give a single file write.
            PapmThreadPool.getInstance().getWorkerPool().handler.removeCallbacks(commitRunnable);
            PapmThreadPool.getInstance().getWorkerPool().post(commitRunnable);
        }
    }

    /**
     * Returns the cached instance for a name, creating and loading it on first use; the lock makes
     * concurrent first calls share one object.
     */
    public static JsonSharedPreferences getInstance(@NonNull String name) {
        synchronized (instances) {
            JsonSharedPreferences sp = instances.get(name);
            if (sp == null) {
                sp = new JsonSharedPreferences(name);
                instances.put(name, sp);
            }
            return sp;
        }
    }

    public JsonSharedPreferences(@NonNull String name) {
        File file = new File(PapmCore.getInstance().dataDir, name + "_sp");
        File tempFile = new File(file.getPath() + ".tmp");
        // A leftover backup means the last write did not finish, so the backup replaces the
        // possibly partial file.
        if (tempFile.exists()) {
            SensitiveApi.delete(file);
            tempFile.renameTo(file);
        }
        boolean exist = file.exists();
        boolean canRead = file.canRead();
        String content = null;
        if (exist && canRead) {
            content = PapmUtils.readFileText(file.getPath());
        } else {
            PapmUtils.logInfo("Papm.Sp", "init file exists: " + exist + " file canRead: " + canRead);
        }
        // If the file exists but reading it gave null, waits 500 ms and reads once more before
        // treating it as empty.
        if (exist && content == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            content = PapmUtils.readFileText(file.getPath());
            PapmUtils.logInfo("Papm.Sp", "init retry.");
        }
        // Missing or empty content, and content that is not a JSON object, both start from an
        // empty JSONObject.
        if (TextUtils.isEmpty(content)) {
            PapmUtils.logInfo("Papm.Sp", "init content is empty.");
            data = new JSONObject();
            editor = new JsonEditor(data, file);
        } else {
            try {
                data = new JSONObject(content);
            } catch (JSONException e) {
                data = new JSONObject();
                PapmUtils.logInfoWithThrowable("Papm.Sp", "init error", e);
            }
            editor = new JsonEditor(data, file);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        synchronized (data) {
            // Returns a copy, so callers cannot change the stored data through it; string sets
            // appear as JSONArray values.
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    map.put(key, data.get(key));
                } catch (Throwable e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "getAll error.", e);
                }
            }
            return map;
        }
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        synchronized (data) {
            // The opt getters return the default when the key is missing or its value cannot be
            // converted to the requested type.
            return data.optString(key, defValue);
        }
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        synchronized (data) {
            JSONArray array = data.optJSONArray(key);
            if (array == null) {
                return defValues;
            }
            // Builds a new set on each call; an element that fails to read as a string is logged
            // and left out.
            Set<String> set = new HashSet<>();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                try {
                    set.add(array.getString(i));
                } catch (Throwable e) {
                    PapmUtils.logInfoWithThrowable("Papm.Sp", "getStringSet error.", e);
                }
            }
            return set;
        }
    }

    @Override
    public int getInt(String key, int defValue) {
        synchronized (data) {
            return data.optInt(key, defValue);
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        synchronized (data) {
            return data.optLong(key, defValue);
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        synchronized (data) {
            // Stored as a JSON number and read back as a double, then narrowed to float.
            return (float) data.optDouble(key, defValue);
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        synchronized (data) {
            return data.optBoolean(key, defValue);
        }
    }

    @Override
    public boolean contains(String key) {
        synchronized (data) {
            return data.has(key);
        }
    }

    @Override
    public Editor edit() {
        // Every caller gets the same editor object, so edits from different callers all go into
        // one shared state.
        return editor;
    }

    /**
     * No listeners are kept; registering has no effect.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {

    }
}
