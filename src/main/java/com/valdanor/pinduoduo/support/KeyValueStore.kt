package com.valdanor.pinduoduo.support

/** Key-value storage of the secure module, beside [LogDelegate]. */
interface KeyValueStore {
    fun put(key: String?, value: String?)

    /**
     * Returns a non-null String, so Java callers never get null here.
     */
    fun getString(key: String?, value: String?): String

    fun remove(key: String?)
}
