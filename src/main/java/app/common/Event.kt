package app.common

/**
 * Wraps content that should be delivered only once.
 */
open class Event<out T>(private val content: T) {

    /**
     * Becomes true on the first read and never resets, so the content is delivered once only.
     */
    var handled = false
        private set // Allow external read but not write

    fun getContentIfNotHandled(): T? {
        return if (handled) {
            null
        } else {
            handled = true
            content
        }
    }
}
