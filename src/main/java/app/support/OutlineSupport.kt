package app.support

import com.valdanor.core.log.Logger

/**
 * Told by ClipboardWatcher when the clipboard may not be read (the sensitive-API guard refuses it);
 * it keeps that in the log, so a copied link that raised no dialog can be traced.
 */
object OutlineSupport {

    @JvmStatic
    fun onClipboardDisabled() {
        // Only logs; the clipboard is not read or retried here.
        Logger.i("OutlineSupport", "clipboard read disabled")
    }
}
