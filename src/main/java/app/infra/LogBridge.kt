/*
 * Adapts the LogDelegate logging interface onto Logger: each override passes its tag, message and
 * any arguments straight to the Logger method of the same level, with no filtering, formatting or
 * state of its own.
 */
package app.infra

import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.support.LogDelegate

/**
 * [LogDelegate] implementation that forwards all calls to
 * com.valdanor.core.log.Logger with the same tag, message and arguments.
 */
internal class LogBridge : LogDelegate {
    override fun d(tag: String?, message: String?, vararg objects: Any?) {
        Logger.d(tag, message, *objects)
    }

    override fun e(tag: String?, message: String?, vararg objects: Any?) {
        Logger.e(tag, message, *objects)
    }

    override fun i(tag: String?, message: String?) {
        Logger.i(tag, message)
    }

    override fun v(tag: String?, message: String?, vararg objects: Any?) {
        Logger.v(tag, message, *objects)
    }

    override fun w(tag: String?, message: String?) {
        Logger.w(tag, message)
    }

    /**
     * Calls that pass extra arguments resolve to this overload, while a plain tag and message call
     * picks the two-argument i above.
     */
    override fun i(tag: String?, format: String?, vararg args: Any?) {
        Logger.i(tag, format, *args)
    }
}
