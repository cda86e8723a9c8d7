/*
 * Immutable data event that carries a single integer type.
 */
package app.event

data class ChangeMainFrameTabEvent(val type: Int)
