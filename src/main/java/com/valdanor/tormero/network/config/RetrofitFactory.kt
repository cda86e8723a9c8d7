/*
 * Builds and caches one Retrofit per base URL string. Every instance shares a single lazily built
 * OkHttpClient with 30-second timeouts and a Gson-based converter.
 */
package com.valdanor.tormero.network.config

import com.google.gson.Gson
import net.synovel.CustomizeGsonConverterFactory
import app.network.config.UrlConfigDelegate
import app.network.interceptor.AuthHeaderInterceptor
import com.valdanor.tormero.network.interceptor.CaptchaInterceptor
import app.network.interceptor.SecureTagInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RetrofitFactory {

    val retrofitCache: MutableMap<String, Retrofit> = ConcurrentHashMap()
    val client: OkHttpClient by lazy {
        // Interceptors added first run outermost, so a retry issued inside CaptchaInterceptor
        // passes through the auth header and secure tag interceptors again.
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(CaptchaInterceptor())
            .addInterceptor(AuthHeaderInterceptor())
            .addInterceptor(SecureTagInterceptor())
            .build()
    }

    fun getRetrofit(baseUrl: String?): Retrofit {
        // A null or empty baseUrl falls back to the backup host from UrlConfigDelegate, which then
        // also becomes the cache key.
        val key = if (baseUrl.isNullOrEmpty()) {
            UrlConfigDelegate.delegate.getBackupHosts()
        } else {
            baseUrl
        }

        // The check is repeated under the object lock so that concurrent first callers for a new
        // URL build only one instance. The outer check keeps lookups of cached URLs lock-free.
        if (!retrofitCache.containsKey(key)) {
            synchronized(this) {
                if (!retrofitCache.containsKey(key)) {
                    retrofitCache[key] = createRetrofit(key)
                }
            }
        }
        return retrofitCache[key]!!
    }

    fun createRetrofit(baseUrl: String): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(CustomizeGsonConverterFactory(Gson()))
            .build()
    }
}
