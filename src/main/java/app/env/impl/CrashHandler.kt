/*
 * Uncaught-exception handler that logs extra crash information and the throwable, then passes both
 * to the handler given at construction, if any. A failing crash-information lookup is swallowed,
 * so logging and forwarding still happen, with null logged.
 */
package app.env.impl

import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import garnolix.core.Meco

class CrashHandler(val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        var mecoCrashInfo: String? = null
        try {
            mecoCrashInfo = Meco.getCrashInfo(CommandCommands.context)
        } catch (ignored: Throwable) {
        }
        Logger.i("AppInit", "mecoCrashInfo = " + mecoCrashInfo)
        Logger.e("AppInit", "uncaughtException", e)
        val handler = defaultHandler
        handler?.uncaughtException(t, e)
    }
}
