/*
 * Keeps one shared last-accept time for all callers; isThrottled rejects calls inside the
 * interval, but same-millisecond calls pass.
 */
package app.common

/**
 * 节流控制
 */
object Throttle {

    private var instance: Long = 0

    /**
     * 在 {@param interval} 毫秒内只能执行一次，线程安全
     */
    @Synchronized
    fun isThrottled(interval: Long): Boolean {
        val now = System.currentTimeMillis()
        val diff = now - instance
        if (interval > diff && diff >= 1) {
            return true
        }
        instance = now
        return false
    }
}
