package com.valdanor.tormero.app.meco;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.arch.vita.VitaProvider;
import com.valdanor.pinduoduo.arch.vita.http.AppInfoProvider;
import com.valdanor.pinduoduo.arch.vita.storage.IVitaMMKV;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.prefs.MmkvPrefsEditor;
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;
import com.valdanor.pinduoduo.vita.comp.http.AppInfoUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.common.KvStore;
import network.util.CollectSkipList;

/**
 * The app's host for Vita, the component store that delivers the meco core and other components:
 * VitaManager builds it from its class (MainProcessProfile sets it). Vita's stores are MMKV
 * stores, its requests name the app and device, and its switches are VitaProvider's.
 */
public class JinBaoVitaProvider extends VitaProvider {

    /** When this process started, in wall-clock milliseconds. */
    private static final long PROCESS_START_TIME =
            System.currentTimeMillis() - (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime());

    @NonNull
    @Override
    public Application getApplication() {
        return CommandCommands.application;
    }

    /**
     * Fixed once, when the class loads. The process's uptime is taken off the wall clock at that
     * moment, so later clock changes don't move it. For example, a clock of 10,000,000 ms with
     * 3,000 ms of uptime gives 9,997,000.
     */
    @Override
    public long appStartTime() {
        return PROCESS_START_TIME;
    }

    /** The MMKV store of that id; the group has no meaning here. */
    @NonNull
    @Override
    public IVitaMMKV provideMmkv(@NonNull String id, boolean multiProcess, @Nullable String group) {
        // Each call wraps a new Store. The group is ignored, so two calls with the same id and
        // different groups open the same MMKV id.
        return new Store(id, multiProcess ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE);
    }

    /**
     * Each call builds a new provider. Every value is read when Vita asks for it, not when the
     * provider is built.
     */
    @NonNull
    @Override
    public AppInfoProvider provideAppInfoProvider() {
        return new AppInfoProvider() {
            @NonNull
            @Override
            public String channel() {
                return AppInfo.buildInfo.appChannel;
            }

            @NonNull
            @Override
            public String appVersion() {
                return AppInfo.getVersionName();
            }

            @NonNull
            @Override
            public String buildNo() {
                // The version code as a decimal string; for example, 123 gives "123".
                return String.valueOf(AppInfo.getVersionCode());
            }

            @NonNull
            @Override
            public String deviceId() {
                // A missing device id goes out as an empty string, so the @NonNull contract holds;
                // network and operator do the same.
                String id = KvStore.getDeviceId();
                return id == null ? "" : id;
            }

            @Override
            public String subType() {
                return AppInfoUtils.getAppInfo(this);
            }

            @NonNull
            @Override
            public String network() {
                String name = CollectSkipList.getNetTypeName();
                return name == null ? "" : name;
            }

            @NonNull
            @Override
            public String operator() {
                Context context = CommandCommands.application;
                String operator = SensitiveApi.getOperator(SensitiveApi.getSystemService(context, Context.TELEPHONY_SERVICE));
                return operator == null ? "" : operator;
            }

            // The same version code that buildNo reports, here as a number.
            @Override
            public long internalNo() {
                return AppInfo.getVersionCode();
            }
        };
    }

    /** No headers of its own: Vita's requests go out as they are built. */
    @NonNull
    @Override
    public Map<String, String> assembleRequestHeader() {
        // A new map on every call, so nothing put into one request's headers carries into the
        // next.
        return new HashMap<>();
    }

    /** Components are downloaded from the host Vita fetches them from. */
    @NonNull
    @Override
    public String provideV3ComponentDownloadHost() {
        // Downloads use the same host as providerHost(), not a separate one.
        return providerHost();
    }

    /** One MMKV store as Vita reads it: its own editor, with getters that default to empty. */
    static class Store extends MmkvPrefsEditor implements IVitaMMKV {

        /**
         * mode is one of MMKV's process modes, as provideMmkv chose it.
         */
        Store(String id, int mode) {
            super(id, mode);
        }

        @NonNull
        @Override
        public String[] getAllKeys() {
            // A snapshot of the keys at this moment; an empty store gives an empty array.
            return getAll().keySet().toArray(new String[0]);
        }

        /**
         * Missing keys read as false, 0, 0f or 0L, so a stored zero can't be told apart from an
         * absent key.
         */
        @Override
        public boolean getBoolean(@NonNull String key) {
            return getBoolean(key, false);
        }

        @Override
        public float getFloat(@NonNull String key) {
            return getFloat(key, 0f);
        }

        @Override
        public int getInt(@NonNull String key) {
            return getInt(key, 0);
        }

        @Override
        public long getLong(@NonNull String key) {
            return getLong(key, 0L);
        }

        @Nullable
        @Override
        public String getString(@NonNull String key) {
            // Missing strings and string sets read as null, not as empty.
            return getString(key, null);
        }

        @Nullable
        @Override
        public Set<String> getStringSet(@NonNull String key) {
            return getStringSet(key, null);
        }

        /** Copies every entry of the preferences in; returns how many were copied. */
        @Override
        @SuppressWarnings("unchecked")
        public int importFromSharedPreferences(SharedPreferences preferences) {
            // Keys already in this store are written over. Only the six SharedPreferences value
            // types are copied, so the count can be less than getAll().size().
            int count = 0;
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                if (value instanceof Boolean) {
                    putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    putFloat(key, (Float) value);
                } else if (value instanceof String) {
                    putString(key, (String) value);
                } else if (value instanceof Set) {
                    // SharedPreferences stores only sets of strings, so this cast matches what it
                    // can hold.
                    putStringSet(key, (Set<String>) value);
                } else {
                    // Skipped values are not counted.
                    continue;
                }
                count++;
            }
            return count;
        }
    }
}
