package app.home.common.listener

/**
 * Generic callback for item events; the meaning of action, data and extra is set by each caller.
 */
interface ItemActionListener {
    fun onAction(
        action: Int,
        position: Int,
        data: Any?,
        // Clicks that concern no item of a list pass none.
        extra: Int = -1,
    )
}
