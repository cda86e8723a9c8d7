package com.valdanor.pinduoduo.support

import app.infra.LogBridge

/**
 * Log calls of the secure module; [impl] is the one in use, and forwards to the app's Logger
 * unless start-up sets another.
 */
interface LogDelegate {
    fun d(tag: String?, message: String?, vararg objects: Any?)

    fun e(tag: String?, message: String?, vararg objects: Any?)

    fun i(tag: String?, message: String?)

    fun i(tag: String?, format: String?, vararg args: Any?)

    fun v(tag: String?, message: String?, vararg objects: Any?)

    fun w(tag: String?, message: String?)

    companion object {
        // JvmStatic lets Java call LogDelegate.getImpl() and setImpl() directly. A replacement
        // applies to every later log call.
        @JvmStatic
        var impl: LogDelegate = LogBridge()
    }
}
