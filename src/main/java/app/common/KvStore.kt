/*
 * Wraps one MMKV instance, sDefault, as the default key-value store for ids, the pass token and
 * the user agent, and builds an extended user-agent string from it. sDefault is lateinit and must
 * be assigned before any accessor runs. It also keeps an encryption key in a plain file, written
 * through a .tmp file that is renamed over the target.
 */
package app.common

import com.tencent.mmkv.MMKV
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.appcore.app.AppInfo
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi

object KvStore {

    fun getUserAgent(): String? = getString("KV_USER_AGENT", "")

    /**
     * Falls back to an empty string when MMKV returns null, so callers never receive null.
     */
    fun getDuoId(): String = getString("KV_DUO_ID", "") ?: ""


    fun getDdjbPassId(): String? = getString("KV_DDJB_PASS_ID", "")

    fun setDdjbPassId(token: String) {
        putString("KV_DDJB_PASS_ID", token)

        // A blank token still overwrites the stored pass id, but only a non-blank one records the
        // refresh time in epoch milliseconds.
        if (!token.isBlank()) {
            putLong("KV_REFRESH_TOKEN_TIME", System.currentTimeMillis())
        }
    }

    fun getPddId(): String? = getString("KV_PDD_ID", "")

    /** The user's id: the duo id. */
    @JvmStatic
    fun getUserId(): String = getDuoId()

    /** The device's id: the pdd id the server gave it. */
    @JvmStatic
    fun getDeviceId(): String? = getPddId()

    lateinit var sDefault: MMKV

    /** The same store as [sDefault], under the names other callers use. */
    @JvmStatic
    val defaultStore: MMKV
        get() = sDefault

    @JvmStatic
    fun getDefault(): MMKV = sDefault

    @JvmStatic
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean = sDefault.getBoolean(key, defaultValue)

    /**
     * 读取文件中的加密 key，文件不存在、内容为空或读取失败时返回 null
     */
    fun readCryptKey(file: File): String? {
        try {
            if (!file.exists()) {
                return null
            }
            // Any Throwable while opening or reading is logged and gives null; trimming makes a
            // whitespace-only file count as empty.
            InputStreamReader(FileInputStream(file), Charsets.UTF_8).use {
                val value = it.readText()
                val trimmed = value.trim()
                return if (trimmed.isNotEmpty()) {
                    trimmed
                } else {
                    null
                }
            }
        } catch (e: Throwable) {
            Logger.e("KvStore", "read crypt key file error: %s", e)
        }
        return null
    }

    fun setDuoId(duoId: String) {
        putString("KV_DUO_ID", duoId)
    }

    fun setMallId(mallId: String) {
        putString("KV_MALL_ID", mallId)
    }

    /**
     * 原子文件, 先保存到 tmp 文件, 然后重命名替换
     */
    @Throws(IOException::class)
    fun writeCryptKey(file: File, value: String) {
        //以.tmp结尾临时存储的，再rename更新
        val tmpFile = File(file.parentFile, file.name + ".tmp")
        tmpFile.writeBytes(value.toByteArray(Charsets.UTF_8))

        // If the first rename fails, the existing target is deleted through SensitiveApi and the
        // rename is retried once; a second failure throws IllegalStateException and leaves the
        // .tmp file on disk.
        if (!tmpFile.renameTo(file)) {
            SensitiveApi.delete(file)
            if (!tmpFile.renameTo(file)) {
                throw IllegalStateException("rename crypt key file failed")
            }
        }
    }

    @JvmStatic
    fun buildUserAgent(): String? {
        val appDetail = "ddjb_new_android_version/${AppInfo.versionName}" +
                " ddjb_new_android_build/${AppInfo.buildInfo.buildNumber}" +
                " ddjb_new_android_channel/${AppInfo.buildInfo.buildFlavor}"
        // Example: stored agent UA, version 1.2, build 345 and flavor prod give UA, two spaces,
        // then ddjb_new_android_version/1.2 ddjb_new_android_build/345
        // ddjb_new_android_channel/prod.
        return "${getUserAgent()}  $appDetail"
    }

    fun getString(key: String?, defaultValue: String?): String? =
        sDefault.getString(key, defaultValue)

    fun putString(key: String?, value: String?) {
        sDefault.putString(key, value)
    }

    fun putLong(key: String, value: Long) {
        sDefault.putLong(key, value)
    }

}
