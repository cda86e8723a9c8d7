package ui.listener

/**
 * Receives the clicked view's id and the adapter position of the item it belongs to.
 */
interface IndexChangeListener {
    fun onItemClick(viewId: Int, position: Int)
}
