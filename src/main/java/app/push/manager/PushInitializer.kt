/*
 * Picks one push channel for the device and wires token handling. initPush first fills the channel
 * credential holders from string resources, then registers an event observer, then launches
 * enablePushChannels. That method enables and initializes the matching PushChannel found by
 * ServiceLoader and disables the rest. When a token arrives, the observer stores it in KvStore and
 * schedules PushTokenRefreshTask on the main thread.
 */
package app.push.manager

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.common.KvStore
import com.valdanor.core.ab.AbTest
import com.valdanor.core.log.Logger
import com.valdanor.tormero.push.R
import com.valdanor.pinduoduo.oaid.proxy.RomOsUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.push.base.ChannelType
import com.valdanor.pinduoduo.push.base.PushChannel
import com.valdanor.pinduoduo.push.dispatch.DefaultPushEventObserver
import com.valdanor.pinduoduo.push.dispatch.PushCredentialsCache
import com.valdanor.pinduoduo.push.dispatch.PushListenerRegistry
import com.valdanor.pinduoduo.push.dispatch.TokenHolder
import com.valdanor.pinduoduo.push.dispatch.XiaomiCredentials
import com.valdanor.pinduoduo.push.honor.HonorPushChannel
import com.valdanor.pinduoduo.push.vivo.VivoPushChannel
import com.valdanor.pinduoduo.tracker.ImStrings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.ServiceLoader

object PushInitializer {
    /**
     * Main-looper handler, so the token refresh task always runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance: removeCallbacks matches by identity, so reusing it lets a new
     * post replace a pending one.
     */
    private val tokenRefreshTask: Runnable = PushTokenRefreshTask.instance

    /**
     * 根据机型启用对应的推送通道，关闭其他通道
     */
    fun enablePushChannels(context: Context) {
        val channelTypes: Set<ChannelType>
        // Branches are checked in order and each yields a single-element set, so one channel type
        // is chosen. A null RomOsUtil.instance() fails every ROM check. Example: a device
        // reporting isVivo whose VivoPushChannel is unsupported gets {XIAOMI}, as does any device
        // matching no branch.
        channelTypes = if (AbTest.isTrue("ab_honor_push_2370", true)
            && "honor".equals(Build.MANUFACTURER, ignoreCase = true)
        ) {
            val honorPushChannel = HonorPushChannel()
            // When the manufacturer matches but the HONOR channel is unsupported for the
            // application, HUAWEI is chosen instead.
            if (honorPushChannel.isSupported(CommandCommands.application)) {
                setOf(*arrayOf(ChannelType.HONOR))
            } else {
                setOf(*arrayOf(ChannelType.HUAWEI))
            }
        } else if (RomOsUtil.instance()?.isEmui == true) {
            setOf(*arrayOf(ChannelType.HUAWEI))
        } else if (RomOsUtil.instance()?.isOppo == true) {
            setOf(*arrayOf(ChannelType.OPPO))
        } else if (RomOsUtil.instance()?.isVivo == true) {
            val vivoPushChannel = VivoPushChannel()
            if (vivoPushChannel.isSupported(CommandCommands.application)) {
                setOf(*arrayOf(ChannelType.VIVO))
            } else {
                setOf(*arrayOf(ChannelType.XIAOMI))
            }
        } else {
            setOf(*arrayOf(ChannelType.XIAOMI))
        }
        Logger.i("PushManager", "initPushNew $channelTypes")
        // If no loaded implementation has the chosen type, every channel ends up disabled.
        for (pushChannel in ServiceLoader.load(PushChannel::class.java)) {
            if (channelTypes.contains(pushChannel.type)) {
                pushChannel.enablePush(context)
                pushChannel.init(context)
            } else {
                pushChannel.disablePush(context)
            }
        }
    }

    fun initPush(context: Context) {
        val miPushId = ImStrings.getString(R.string.jin_bao_online_mi_push_id)
        // Each credential is written only while its holder is still null, so a value set earlier
        // is kept; a missing resource string becomes an empty string.
        if (XiaomiCredentials.appId == null) {
            XiaomiCredentials.appId = miPushId ?: ""
        }

        val miPushKey = ImStrings.getString(R.string.jin_bao_online_mi_push_key)
        if (XiaomiCredentials.appKey == null) {
            XiaomiCredentials.appKey = miPushKey ?: ""
        }

        val oppoPushKey = ImStrings.getString(R.string.jin_bao_online_oppo_push_key)
        if (PushCredentialsCache.primary == null) {
            PushCredentialsCache.primary = oppoPushKey ?: ""
        }

        val oppoPushSecret = ImStrings.getString(R.string.jin_bao_online_oppo_push_secret)
        if (PushCredentialsCache.secondary == null) {
            PushCredentialsCache.secondary = oppoPushSecret ?: ""
        }

        val huaweiPushId = ImStrings.getString(R.string.jin_bao_online_huawei_push_id)
        if (TokenHolder.token == null) {
            TokenHolder.token = huaweiPushId ?: ""
        }

        val beginTime = System.currentTimeMillis()

        // onTagChanged is the callback that handles tokens here: it stores them and schedules the
        // bind.
        val defaultPushEventObserver = object : DefaultPushEventObserver() {
            override fun onRegistered(context: Context, channelType: ChannelType, token: String) {
                Logger.w("PushManager", "transparent onMessageReceived: $channelType, $token")
            }

            override fun onAliasChanged(context: Context, channelType: ChannelType, s: String) {
                Logger.i("PushManager", "onNotificationReceived: $channelType, $s")
            }

            override fun onTagChanged(context: Context, channelType: ChannelType, token: String) {
                Logger.i(
                    "PushManager",
                    "onRegisterSuccess: $channelType, " + token + ", " + "cost: " + (System.currentTimeMillis() - (beginTime / 1000))
                )
                Logger.i("PushTokenStorage", "setToken channelType = $channelType,token = $token", channelType, token)
                // Stored under "token_" plus the channel's strName, so a newer token for the same
                // channel overwrites the old one. Blank tokens are skipped, but the refresh is
                // still rescheduled.
                if (!token.isBlank()) {
                    KvStore.sDefault.putString(
                        StringBuilder("token_").append(channelType.strName).toString(),
                        token
                    )
                }
                // Removing before posting leaves at most one pending run, so several tokens
                // arriving before it runs trigger a single bind.
                mainHandler.removeCallbacks(tokenRefreshTask)
                mainHandler.post(tokenRefreshTask)
            }

            override fun onCommandFailed(context: Context, channelType: ChannelType, i: Int, s: String) {
                Logger.e("PushManager", "onRegisterFailure: $channelType, $i, $s")
            }
        }

        // 注册监听
        PushListenerRegistry.addListener(defaultPushEventObserver)

        Logger.i("PushManager", "initPush")

        // Runs enablePushChannels on Dispatchers.Default, off the caller's thread and tied to no
        // lifecycle. The observer is already registered when channels start.
        GlobalScope.launch {
            enablePushChannels(context)
        }
    }
}
