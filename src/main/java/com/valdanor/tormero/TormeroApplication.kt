package com.valdanor.tormero

import android.app.Application
import android.app.PddActivityThread
import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import app.common.MmkvStorageProvider
import app.env.impl.KvDeviceIdSupplier
import app.env.impl.ProcessProfileManager
import app.env.impl.UserProtocolTracker
import com.tencent.mmkv.MMKV
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.arch.foundation.Foundation
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.tracker.ActivityTracker
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import prefs.PrefsManager
import java.io.File
import java.util.UUID

/**
 * The app's Application: hands itself to the holders the code reads it from, opens the default
 * key-value store with its crypt key, and, once the user protocol has been agreed (SplashActivity
 * asks on the first start), starts the SDKs and runs the start-up profile of the current process.
 */
class TormeroApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        PddActivityThread.application = this
        CommandCommands.application = this
        CommandCommands.appContext = this
        CommandCommands.context = this
        CommandCommands.a_4 = this
        // The version that the user agent and reports read from AppInfo's fields.
        AppInfo.loadPackageInfo(this)
        KvStore.sDefault = MMKV.mmkvWithID(KV_DEFAULT_ID, MMKV.MULTI_PROCESS_MODE, obtainCryptKey())
        PrefsManager.providerClass = MmkvStorageProvider::class.java
        Foundation.init(this, KvDeviceIdSupplier)
        // the build info stamped beside the version, from the meta-data that Foundation reads once
        AppInfo.loadBuildInfo(Foundation.instance().appTools().metaData())
        // Registers the activity callbacks before the first activity starts.
        AppLifecycleManager.instance
        ActivityTracker.getInstance().listener = UserProtocolTracker
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance())
        if (KvStore.sDefault.getBoolean("KV_USER_PROTOCOL_AGREE", false)) {
            PlaybackStateCompatApi21.initSdk()
            ProcessProfileManager.obtainProfile(this).start()
        }
    }

    /** The default store's crypt key: read from its file, or made once and written there. */
    private fun obtainCryptKey(): String {
        val file = File(filesDir, CRYPT_KEY_FILE)
        KvStore.readCryptKey(file)?.let { return it }
        val key = UUID.randomUUID().toString()
        try {
            KvStore.writeCryptKey(file, key)
        } catch (e: Exception) {
            Logger.e("TormeroApplication", "write crypt key error: %s", e)
        }
        return key
    }

    companion object {
        const val KV_DEFAULT_ID = "kv_default"
        const val CRYPT_KEY_FILE = "kv_default.key"
    }
}
