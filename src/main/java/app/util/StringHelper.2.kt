package app.util

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.widget.EditText
import app.network.config2.ServerConfig
import tormero.router.api.Router2

/**
 * More of [StringHelper]: the members that call into PlaybackStateCompatApi21. They join
 * StringHelper, and this piece goes, once that object is in the build.
 */
object StringHelper {
    @JvmStatic
    fun parseTextInt(textView: EditText, defaultValue: Int): Int {
        // The parse and fallback behaviour belong to parseIntOrDefault; defaultValue is passed through to it
        // unchanged.
        return PlaybackStateCompatApi21.parseIntOrDefault(textView.text.toString(), defaultValue)
    }

    /**
     * The gateway IPs are appended before addr, and the combined string is handed to buildRouter to build
     * the Router2.
     */
    @JvmStatic
    fun buildFromBuilder(configContainer: ServerConfig, sb: StringBuilder, addr: String): Router2 {
        sb.append(configContainer.getGatewayIps())
        sb.append(addr)
        return PlaybackStateCompatApi21.buildRouter(sb.toString())
    }

    @JvmStatic
    fun joinPath(configContainer: ServerConfig, sb: StringBuilder, addr: String): Router2 =
        buildFromBuilder(configContainer, sb, addr)
}
