/*
 * Immutable data event holding a long count, a type string and a Boolean flag.
 */
package app.event

data class MessageUnreadCountEvent(val messageUnreadCount: Long, val type: String, val autoDecrement: Boolean) {

}
