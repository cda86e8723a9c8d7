package android.support.v4.media.session

import android.app.PddActivityThread
import android.content.Context
import android.content.Intent

import com.valdanor.basiccomponent.titan.Titan
import com.valdanor.basiccomponent.titan.aidl.HeartBeatConfig
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.HostNetConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StBannerConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StGslbConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHttpDnsConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaTTLInfo
import com.valdanor.core.log.Logger
import com.valdanor.tormero.base.service.PushProcessService
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.appcore.app.AppInfo

import app.push.PushServiceConnection
import app.common.KvStore
import app.network.config.UrlConfigDelegate
import app.lib.main.network.client.setup.AppStateListener
import titan.config.TitanAppDelegate
import titan.config.TitanClient
import titan.config.TitanReporter
import app.lib.main.network.client.setup.TokenStatusListener

/**
 * Runs start-up network setup once: binds the push process service, configures Titan, then
 * registers user and lifecycle listeners.
 */
object `PlaybackStateCompatApi21$b` : Runnable {
    override fun run() {
        val start = System.currentTimeMillis()
        // Bound with BIND_AUTO_CREATE so the service is created if absent; BIND_WAIVE_PRIORITY
        // keeps it from raising the push process to this process's priority.
        CommandCommands.context.bindService(
            Intent(CommandCommands.context, PushProcessService::class.java),
            PushServiceConnection(),
            Context.BIND_WAIVE_PRIORITY or Context.BIND_AUTO_CREATE
        )
        val nativeConfig = TitanClient.defaultNovaConfig
        val domain = UrlConfigDelegate.delegate.stagingUrl
        // The same two ports are passed twice to HostNetConfig below, so one array serves both
        // slots.
        val port = intArrayOf(443, 80)
        val fallbackHost = UrlConfigDelegate.delegate.fallbackIps
        val extraMap = HashMap<String, String>().also {
            // The staging header is only added when W() is true; otherwise the map stays empty.
            if (PlaybackStateCompatApi21.W()) it["x-canary-staging"] = "staging"
        }
        val allHost = UrlConfigDelegate.delegate.hosts
        val defaultHostConfig =
            HostNetConfig(1, domain, fallbackHost, port, emptyArray(), port, true, false)
        val hostConfig = arrayOf(defaultHostConfig)
        // These three banner configs are shared by both the GSLB config and the outer Nova setup
        // config, so changing one object changes both.
        val heartBeatConfig = StBannerConfig(360,720,3,10)
        val longLinkConfig = StBannerConfig(3600,7200,6,10)
        val httpConfig = StBannerConfig(600,900,10,0)
        // Placeholder values; the HTTP DNS setup only works once a real id and key are supplied.
        val uin = hashMapOf("ttl" to "1", "id" to "YOUR_HTTPDNS_ID")

        val novaConfig = StNovaSetupConfig(
                StGslbConfig(extraMap,"http",allHost, emptyArray(),4,1,"/d3",
                        StNovaTTLInfo(60,600,600),
                        heartBeatConfig,
                        longLinkConfig,
                        httpConfig,
                        0,
                        false),
                false,false, CommandCommands.context.filesDir.absolutePath,PddActivityThread.currentProcessName(),18,KvStore.buildUserAgent(),1,
                AppInfo.getVersionName(),KvStore.getDeviceId(),
                false,StHttpDnsConfig("http", arrayOf("203.0.113.35"), "/d", "YOUR_HTTPDNS_KEY", uin, StNovaTTLInfo(60, 600, 600)),heartBeatConfig,longLinkConfig,httpConfig,0)
        val heartBeatInfo = HeartBeatConfig(-1, -1, HashMap())
        // The 18 here matches the 18 passed inside the Nova setup config; keep them together if
        // either changes.
        val titanConfig = TitanNetworkConfig(hostConfig, novaConfig, null, "", 18, heartBeatInfo)
        val appDelegate = TitanAppDelegate()
        // Titan is initialised before the token and lifecycle listeners are registered, so their
        // callbacks never run before the network stack exists.
        Titan.init(
            CommandCommands.context,
            titanConfig,
            null,
            appDelegate,
            TitanReporter()
        )
        IUserManagerService.get().registerUserStatusListener(TokenStatusListener())
        AppLifecycleManager.addLifecycleListener(AppStateListener())
        // The logged time covers the service bind request, the config building and Titan.init, not
        // the bind completing.
        val end = System.currentTimeMillis()
        Logger.i("AppInit", "post consume " + (end - start) + " ms")
    }
}
