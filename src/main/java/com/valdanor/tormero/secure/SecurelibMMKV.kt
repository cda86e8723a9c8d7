/*
 * Opens an encrypted, multi-process MMKV store with the ID "secure-config", keyed by a native
 * method from a library loaded on first use of the object. initMmkv must run before getOaid,
 * because reading the lateinit sDefault earlier throws.
 */
package com.valdanor.tormero.secure

import com.tencent.mmkv.MMKV
import com.valdanor.core.log.Logger

object SecurelibMMKV
{
    init
    {
        try
        {
            // A load failure is swallowed, so getBaseCryptKey throws later and initMmkv uses the
            // fallback key.
            System.loadLibrary("sconfig")
        }
        catch (e: UnsatisfiedLinkError)
        {
            //ignore
        }
    }

    private external fun getBaseCryptKey(): String

    lateinit var sDefault: MMKV

    fun getOaid(): String?
    {
        // Returns an empty string when no oaid is stored.
        return sDefault.getString("oaid", "")
    }

    fun initMmkv()
    {
        val cryptKey = try
        {
            getBaseCryptKey()
        }
        catch (e: Throwable)
        {
            val fallbackKey = "FALLBACK_CRYPT_KEY"
            Logger.e("SecurelibMMKV", "getBaseCryptKey failed, use fallback crypt", e)
            fallbackKey
        }
        sDefault = MMKV.mmkvWithID("secure-config", MMKV.MULTI_PROCESS_MODE, cryptKey)
    }
}
