/*
 * Immutable data event that pairs a string key with string data.
 */
package app.event

data class JsApiPostEvent(val key: String, val data: String)
