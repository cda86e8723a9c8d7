package app.home.common.listener

/**
 * Generic callback for item events; the meaning of action, data and extra is set by each caller.
 */
interface ItemActionListener {
    fun onAction(
        action: Int,
        position: Int,
        data: Any?,
        extra: Int,
    )
}
