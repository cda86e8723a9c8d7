/*
 * Forwards token updates and clears to every BaseFragment attached to MainActivity's fragment
 * manager. On an update seen while MainActivity.notificationChannelCreated is false, it also
 * starts push initialization and creates the notification channel. Clearing a token only notifies
 * the fragments.
 */
package app.splash.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.push.manager.PushInitializer
import app.user.listener.TokenStatusListener
import com.valdanor.tormero.push.R
import com.valdanor.tormero.services.usermanager.TokenStatus
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi

/**
 * 功能：
 * 1. token 变化传递
 */
internal class MainTokenListener(private val activity: MainActivity) : TokenStatusListener {
    override fun onTokenUpdated(tokenStatus: TokenStatus) {
        // Only fragments held directly by this manager are visited. Those of type BaseFragment
        // receive the same TokenStatus, and others are skipped.
        for (fragment in activity.supportFragmentManager.fragments) {
            if (fragment is BaseFragment) {
                fragment.onTokenStatusChanged(tokenStatus)
            }
        }
        // 首次收到 token 更新时初始化推送
        if (!MainActivity.notificationChannelCreated) {
            // The flag is set first, so later updates skip push initialization and channel
            // creation.
            MainActivity.notificationChannelCreated = true
            PushInitializer.initPush(activity.application) // 从这里开始初始化推送
            createNotificationChannel(activity.application) // 创建通知渠道
        }
    }

    /**
     * Clearing notifies the same fragments as an update but never touches push setup.
     */
    override fun onTokenCleared(tokenStatus: TokenStatus) {
        for (fragment in activity.supportFragmentManager.fragments) {
            if (fragment is BaseFragment) {
                fragment.onTokenStatusChanged(tokenStatus)
            }
        }
    }

    // 通知渠道仅在 Android 8.0 及以上需要创建
    private fun createNotificationChannel(context: Context) {
        // Below API 26 nothing happens. On newer versions the channel id notification_v1 is
        // registered with default importance and the localized name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.push_channel_name_v1)
            val description = context.getString(R.string.push_channel_description_v1)
            val channel = NotificationChannel("notification_v1", name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = description
            val notificationManager =
                SensitiveApi.getSystemService(context, "notification") as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
