/*
 * Supplies a store that keeps nothing: every getter hands back the caller's default, and every put
 * or remove returns without effect. getPrefs ignores both arguments and returns the one NoopPrefs
 * held by the provider.
 */
package prefs.memory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import prefs.PrefsProvider;

/**
 * 默认实现，不存储任何数据
 */
public class MemoryPrefsProvider implements PrefsProvider {
    /**
     * Shared by all names, which costs nothing since NoopPrefs holds no state.
     */
    public NoopPrefs prefs = new NoopPrefs();

    @Override
    public Prefs getPrefs(String name, boolean addSpace) {
        return prefs;
    }

    public static class NoopPrefs implements Prefs {
        @Nullable
        @Override
        public String getString(@NonNull String key, String defValue) {
            // Returns defValue, like the other getters; null only when the caller passes null.
            return defValue;
        }

        @Override
        public boolean getBoolean(@NonNull String key, boolean defValue) {
            return defValue;
        }

        @Override
        public int getInt(@NonNull String key, int defValue) {
            return defValue;
        }

        @Override
        public long getLong(@NonNull String key, long defValue) {
            return defValue;
        }

        /**
         * Values are discarded, so after putString("k", "v") a call to getString("k", "d") still
         * returns "d"; the same holds for the other put methods.
         */
        @Override
        public void putString(@NonNull String key, String val) {
        }

        @Override
        public void putBoolean(@NonNull String key, boolean val) {
        }

        @Override
        public void putInt(@NonNull String key, int val) {
        }

        @Override
        public void putLong(@NonNull String key, long val) {
        }

        @Nullable
        @Override
        public void remove(@NonNull String key) {

        }
    }
}
