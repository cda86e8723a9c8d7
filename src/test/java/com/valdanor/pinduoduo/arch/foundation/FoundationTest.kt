package com.valdanor.pinduoduo.arch.foundation

import android.app.Application
import android.app.PddActivityThread
import app.startup.DefaultProcessProfile
import app.startup.TitanProcessProfile
import com.google.gson.Gson
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.appcore.debug.DebugHelper
import com.valdanor.pinduoduo.arch.foundation.concurrent.Valuable
import com.valdanor.pinduoduo.arch.foundation.function.Consumer
import com.valdanor.pinduoduo.arch.foundation.function.EFunction
import com.valdanor.pinduoduo.arch.foundation.function.Function
import com.valdanor.pinduoduo.arch.foundation.function.Supplier
import com.valdanor.pinduoduo.arch.foundation.internal.EnvironmentImpl
import com.valdanor.pinduoduo.arch.foundation.internal.LoggersImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    @Test
    fun appToolsTellTheProcessVersionAndChannel() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.versionName = "3.4.5"
        info.versionCode = 345
        AppInfo.initialized = false

        // The app's start has made its own Foundation already; this test makes one of its own.
        Foundation::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val tools = Foundation.init(app, Supplier { "pdd-1" }).appTools()

        assertEquals(app.packageName, PddActivityThread.currentProcessName())
        assertEquals(app.packageName, tools.processName())
        assertEquals("3.4.5", tools.versionName())
        assertEquals(345, tools.versionCode())
        assertEquals("pdd-1", tools.deviceId())
        // The test APK has no signing block, so no channel can be read.
        assertEquals("UNKNOWN", tools.channelComposite())
        assertEquals(-1L, tools.internalNo())
        assertEquals("3.4.5", AppInfo.getVersionName())
        assertEquals(345, AppInfo.getVersionCode())
        assertFalse(DebugHelper.isDebug())
    }

    @Test
    fun productionLogsPrintOnlyWhenMadeVisibleAnyway() {
        val env = EnvironmentImpl(RuntimeEnvironment.getApplication()).setEnv(Environment.Type.PROD)
        val printed = mutableListOf<String>()
        val loggers = LoggersImpl(env, Supplier { Gson() })
        loggers.replaceImpl(Function { Loggers.Logger { _, _, _, format, _ -> printed.add(format); 0 } })

        loggers.tag("test").i("hidden")
        loggers.setVisibleAnyway(true)
        loggers.tag("test").i("shown")

        assertEquals(listOf("shown"), printed)
    }

    @Test
    fun startUpProfilesNameTheProcessTheyRunIn() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.packageName, DefaultProcessProfile(app).processName)
        assertEquals(app.packageName + ":titan", TitanProcessProfile(app).processName)
    }

    @Test
    fun valuesComputedInTheBackgroundMapRecoverAndKeepTheirOutcome() {
        var calls = 0
        val failing = Valuable.call<String> {
            calls++
            throw java.io.IOException("no signing block")
        }
        val mapped = failing.map(EFunction<String, Int> { it.length })
        assertTrue(runCatching { mapped.get() }.exceptionOrNull()?.cause is java.io.IOException)
        assertEquals(-1, mapped.onErrorReturn(-1).get())

        val kept = Valuable.call<String> { "gw" }.map(EFunction<String, String> { it.uppercase() }).forever()
        assertEquals("GW", kept.get())
        var seen: String? = null
        kept.subscribe(Consumer { seen = it }, Consumer { })
        assertEquals("GW", seen)
        assertEquals(1, calls)
    }
}
