/*
 * Adapts the meco library's ILogger interface onto the app's own Logger, so log calls made inside
 * meco reach the app's log output. Each override forwards its tag, message, vararg arguments or
 * Throwable unchanged to the Logger method of the same level and parameter shape, with no
 * filtering or formatting here.
 */
package com.valdanor.tormero.app.meco

import com.valdanor.core.log.Logger

import meco.logger.ILogger

/**
 * Holds no state, so one instance can serve every caller.
 */
class MecoLoggerImpl : ILogger {

    override fun v(tag: String, msg: String) {
        Logger.v(tag, msg)
    }

    override fun d(tag: String, msg: String) {
        Logger.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Logger.i(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Logger.w(tag, msg)
    }

    override fun e(tag: String, msg: String) {
        Logger.e(tag, msg)
    }

    /**
     * The spread operator hands args on as separate varargs rather than as one array argument, so
     * Logger receives the same argument list the caller gave.
     */
    override fun v(tag: String, msg: String, vararg args: Any) {
        Logger.v(tag, msg, *args)
    }

    override fun d(tag: String, msg: String, vararg args: Any) {
        Logger.d(tag, msg, *args)
    }

    override fun i(tag: String, msg: String, vararg args: Any) {
        Logger.i(tag, msg, *args)
    }

    override fun w(tag: String, msg: String, vararg args: Any) {
        Logger.w(tag, msg, *args)
    }

    override fun e(tag: String, msg: String, vararg args: Any) {
        Logger.e(tag, msg, *args)
    }
    //------------------------------------------------------可变参数------------------------------------------------------

    override fun v(tag: String, t: Throwable) {
        // These overloads forward only the tag and the exception, with no message string.
        Logger.v(tag, t)
    }

    override fun d(tag: String, t: Throwable) {
        Logger.d(tag, t)
    }

    override fun i(tag: String, t: Throwable) {
        Logger.i(tag, t)
    }

    override fun w(tag: String, t: Throwable) {
        Logger.w(tag, t)
    }

    override fun e(tag: String, t: Throwable) {
        Logger.e(tag, t)
    }

    //------------------------------------------------------throwable---------------------------------------------------
    override fun v(tag: String, msg: String, t: Throwable) {
        // Message and Throwable go to Logger together in a single call.
        Logger.v(tag, msg, t)
    }

    override fun d(tag: String, msg: String, t: Throwable) {
        Logger.d(tag, msg, t)
    }

    override fun i(tag: String, msg: String, t: Throwable) {
        Logger.i(tag, msg, t)
    }

    override fun w(tag: String, msg: String, t: Throwable) {
        Logger.w(tag, msg, t)
    }

    override fun e(tag: String, msg: String, t: Throwable) {
        Logger.e(tag, msg, t)
    }

}
