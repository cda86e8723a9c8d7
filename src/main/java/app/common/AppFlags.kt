/*
 * Holds process-wide mutable flags, a counter and a label as JVM static fields that callers read
 * and write directly.
 */
package app.common

object AppFlags {
    @JvmField var commissionCardShown: Boolean = false
    @JvmField var upgradeEventFlag: Boolean = false
    @JvmField var counter: Int = 0
    @JvmField var label: String = ""
    @JvmField var enabled: Boolean = true
    @JvmField var allowed: Boolean = true
    @JvmField var available: Boolean = true
}
