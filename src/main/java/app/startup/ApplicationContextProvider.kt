package app.startup

import android.content.Context
import app.net.dns.DefaultHostPolicy
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

/**
 * 为下载策略提供应用上下文
 */
class ApplicationContextProvider : DefaultHostPolicy() {
    /**
     * Returns null until CommandCommands.application has been assigned.
     */
    override fun getContext(): Context? = CommandCommands.application
}
