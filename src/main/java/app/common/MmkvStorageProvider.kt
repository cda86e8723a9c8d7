/*
 * Implements PrefsProvider on top of MMKV. getPrefs opens the MMKV instance named by moduleId, in
 * multi-process or single-process mode, and wraps it in MmkvStorage. MmkvStorage forwards each
 * typed get, put and remove call to that instance unchanged.
 */
package app.common

import com.tencent.mmkv.MMKV
import prefs.PrefsProvider

class MmkvStorageProvider : PrefsProvider {
    override fun getPrefs(moduleId: String, multiProcess: Boolean): PrefsProvider.Prefs {
        // Each call builds a new MmkvStorage wrapper; the flag only chooses between
        // MULTI_PROCESS_MODE and SINGLE_PROCESS_MODE.
        val mmkv = MMKV.mmkvWithID(moduleId, if (multiProcess) MMKV.MULTI_PROCESS_MODE else MMKV.SINGLE_PROCESS_MODE)
        return MmkvStorage(mmkv)
    }

    class MmkvStorage(private val mmkv: MMKV) : PrefsProvider.Prefs {
        /**
         * Getters return defaultValue when the store has no entry for key.
         */
        override fun getString(key: String, defaultValue: String?): String? =
            mmkv.getString(key, defaultValue)

        /** A null value removes the key, as PrefsProvider.Prefs lets callers pass one. */
        override fun putString(key: String, value: String?) {
            mmkv.putString(key, value)
        }

        override fun getInt(key: String, defaultValue: Int): Int =
            mmkv.getInt(key, defaultValue)

        override fun putInt(key: String, value: Int) {
            mmkv.putInt(key, value)
        }

        override fun getLong(key: String, defaultValue: Long): Long =
            mmkv.getLong(key, defaultValue)

        override fun putLong(key: String, value: Long) {
            mmkv.putLong(key, value)
        }

        override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            mmkv.getBoolean(key, defaultValue)

        override fun putBoolean(key: String, value: Boolean) {
            mmkv.putBoolean(key, value)
        }

        override fun remove(key: String) {
            mmkv.remove(key)
        }
    }
}
