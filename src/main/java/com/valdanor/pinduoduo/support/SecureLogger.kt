package com.valdanor.pinduoduo.support

/** The secure module's logger: both names give the [LogDelegate] in use. */
object SecureLogger {
    /**
     * Read on each access, so a later change of impl is seen at once.
     */
    val delegate: LogDelegate
        get() = LogDelegate.impl

    val instance: LogDelegate
        get() = LogDelegate.impl
}
