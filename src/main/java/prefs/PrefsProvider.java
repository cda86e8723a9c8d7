/*
 * Defines the storage contract: a provider returns a Prefs store for a name and flag, and each
 * store offers typed getters that take a default, plus typed puts and remove.
 */
package prefs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 存储实现接口，可自行实现并通过PrefsManager注册自定义实现
 *
 */
public interface PrefsProvider {
    Prefs getPrefs(String name, boolean addSpace);

    interface Prefs {

        /**
         * The only getter whose result may be null.
         */
        @Nullable
        public String getString(@NonNull String key, String defValue);

        public boolean getBoolean(@NonNull String key, boolean defValue);

        public int getInt(@NonNull String key, int defValue);

        public long getLong(@NonNull String key, long defValue);

        public void putString(@NonNull String key, String val);

        public void putBoolean(@NonNull String key, boolean val);

        public void putInt(@NonNull String key, int val);

        public void putLong(@NonNull String key, long val);

        @Nullable
        public void remove(@NonNull String key);
    }
}
