/*
 * Maps JS API names to the handler classes that serve them; the table is filled once in init, and
 * callers look up a handler type by name.
 */
package web.jsapi

import app.jsapi.bridge.JsApiHandler
import com.valdanor.tormero.web.jsapi.saveVideosToAlbum.JSSaveVideosToAlbum
import jsapi.clipboard.JsApiReadClipboard

object JsApiRegistry {
    val apiClasses: Map<String, Class<out JsApiHandler>> = mutableMapOf()

    init {
        (apiClasses as MutableMap).apply {
            put("saveVideosToAlbum", JSSaveVideosToAlbum::class.java)
            put("getClipboardText", JsApiReadClipboard::class.java)
        }
    }
}
