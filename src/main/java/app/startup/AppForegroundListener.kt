package app.startup

import app.lifecycle.AppLifecycleAdapter
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.upgrade.UpgradeManager

/**
 * app在前后台切换的回调统一处理类
 */
class AppForegroundListener : AppLifecycleAdapter() {
    /**
     * Foreground and background both reuse onInstallStateChanged, passing true on front and false
     * on background; nothing happens while no listener is set.
     */
    override fun onAppFront() {
        UpgradeManager.getInstance(CommandCommands.application)
            .updateListener
            ?.onInstallStateChanged(true)
    }

    override fun onAppBackground() {
        UpgradeManager.getInstance(CommandCommands.application)
            .updateListener
            ?.onInstallStateChanged(false)
    }
}
