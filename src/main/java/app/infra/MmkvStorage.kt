package app.infra

import com.valdanor.tormero.secure.SecurelibMMKV
import com.valdanor.pinduoduo.support.KeyValueStore

/**
 * MMKV-backed implementation of [KeyValueStore].
 *
 * Stores values in [SecurelibMMKV.sDefault]. Puts with a null key or value are ignored.
 */
internal class MmkvStorage : KeyValueStore {
    /**
     * A null key or value makes the put a silent no-op rather than storing or clearing anything.
     */
    override fun put(key: String?, value: String?) {
        if (key != null && value != null) {
            SecurelibMMKV.sDefault.putString(key, value)
        }
    }

    /**
     * A null result from the store becomes an empty string, even when the supplied default is
     * null.
     */
    override fun getString(key: String?, value: String?): String =
        SecurelibMMKV.sDefault.getString(key, value) ?: ""

    /**
     * A null key is ignored; nothing is removed.
     */
    override fun remove(key: String?) {
        if (key != null) {
            SecurelibMMKV.sDefault.removeValueForKey(key)
        }
    }
}
