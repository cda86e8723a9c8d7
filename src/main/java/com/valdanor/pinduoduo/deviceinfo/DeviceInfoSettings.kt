package com.valdanor.pinduoduo.deviceinfo

/** Device-info collection settings, set at start-up. */
object DeviceInfoSettings {
    /** The keys that are never collected. */
    @JvmField
    var sensitiveKeys: Set<String> = emptySet()
}
