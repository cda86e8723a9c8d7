/*
 * Wraps a possibly null JsBridge so it can be passed around.
 */
package app.jsapi.bridge

class JsBridgeHolder(val jsBridge: JsBridge?)
