package com.valdanor.pinduoduo.deviceinfo

/** Device-info collection settings, set at start-up. */
object DeviceInfoCollector2 {
    /** The keys that are never collected. */
    @JvmField
    var sensitiveKeys: Set<String> = emptySet()
}
