package ui.listener

/**
 * Receives an inclusive-or-exclusive start and end index pair whenever the tracked range changes.
 */
interface IndexChangeListener {
    fun onRangeChanged(start: Int, end: Int)
}
