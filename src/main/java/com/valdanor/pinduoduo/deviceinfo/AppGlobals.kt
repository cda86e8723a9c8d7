package com.valdanor.pinduoduo.deviceinfo

import android.app.Application

/** What the device-info module knows of the app: set once at start-up. */
object AppGlobals {
    /**
     * Null until start-up sets it; Java sees a plain static field with no getter.
     */
    @JvmField
    var application: Application? = null

    /** The lowest android.util.Log priority the module writes. */
    @JvmField
    var logLevel: Int = 0
}
