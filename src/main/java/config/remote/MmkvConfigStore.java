/*
 * Backs the remote config's ConfigStore with one MMKV instance opened by id. Typed reads and
 * writes go straight to MMKV. The entry methods use MMKV's coded string calls and turn their
 * result into a ConfigState carrying version, payload and a dirty flag.
 */
package config.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVDataWithCode;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.config.model.ConfigState;

public class MmkvConfigStore implements ConfigStore {

    /**
     * 对应的mmkv
     */
    @NonNull
    public final MMKV mmkv;

    /**
     * Copies the three fields of an MMKV coded result into a new ConfigState: the code becomes
     * version, the response data becomes payload, and the put-data state becomes dirty.
     */
    @NonNull
    public static ConfigState toResult(@NonNull MMKVDataWithCode mmkvData) {
        ConfigState state = new ConfigState();
        state.version = mmkvData.getCode();
        state.payload = mmkvData.getResponseData();
        state.dirty = mmkvData.isPutDataState();
        return state;
    }

    public MmkvConfigStore(@NonNull String id, boolean multiProcess) {
        // True selects MMKV's multi-process mode so other processes opening the same id share the
        // data; false opens it in single-process mode.
        mmkv = MMKV.mmkvWithID(id, multiProcess ? MMKV.MULTI_PROCESS_MODE : MMKV.SINGLE_PROCESS_MODE);
    }

    @Override
    public String getString(@NonNull String key, String defValue) {
        return mmkv.getString(key, defValue);
    }

    @NonNull
    @Override
    public ConfigState getEntry(@NonNull String key, @Nullable String value) {
        // The value argument is not used; the read always passes null as the default to the decode
        // call.
        return toResult(mmkv.decodeStringWithCode(key, null));
    }

    @Override
    public boolean putString(@NonNull String key, String value) {
        // The put methods always return true, whatever MMKV does with the write.
        mmkv.putString(key, value);
        return true;
    }

    @Override
    public void clear() {
        mmkv.clear();
    }

    @NonNull
    @Override
    public ConfigState putEntry(@NonNull String key, @Nullable String value) {
        return toResult(mmkv.encodeStringWithCode(key, value));
    }

    @Override
    public String[] getAllKeys() {
        return mmkv.allKeys();
    }

    @Override
    public boolean getBoolean(@NonNull String key, boolean value) {
        return mmkv.getBoolean(key, value);
    }

    @Override
    public int getInt(@NonNull String key, int defaultVal) {
        return mmkv.getInt(key, defaultVal);
    }

    @Override
    public long getLong(@NonNull String key, long defaultVal) {
        return mmkv.getLong(key, defaultVal);
    }

    @Override
    public boolean putBoolean(@NonNull String key, boolean value) {
        mmkv.putBoolean(key, value);
        return true;
    }

    @Override
    public boolean putInt(@NonNull String key, int value) {
        mmkv.putInt(key, value);
        return true;
    }

    @Override
    public boolean putLong(@NonNull String key, long value) {
        mmkv.putLong(key, value);
        return true;
    }

    @Override
    public String remove(@NonNull String key) {
        // The value is read before removal so it can be returned; a key that was absent yields the
        // empty string rather than null.
        String oldValue = mmkv.getString(key, "");
        mmkv.remove(key);
        return oldValue;
    }
}
