package app.home.common.listener

/**
 * Generic callback for item events; the meaning of action and data is set by each caller.
 */
interface ItemActionListener {
    fun onAction(
        action: Int,
        viewType: Int,
        data: Any?,
        // Clicks that concern no item of a list pass none.
        position: Int = -1,
    )
}
