/*
 * Makes a piece of clickable text. On click it reads a page address from Configuration under the
 * key base.user_protocol_promoter_specifications, falling back to the built-in default, builds a
 * router from it and navigates with the fragment's context.
 */
package user.login.listeners

import android.graphics.Color
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.route.target.RealRouter
import com.valdanor.core.config.Configuration
import com.valdanor.tormero.user.ui.LoginFragment

class PromoterSpecificationSpan(private val fragment: LoginFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        (PlaybackStateCompatApi21.buildRouter(
            Configuration.getInstance().getConfiguration(
                /* key = */       "base.user_protocol_promoter_specifications",
                /* defValue = */  "https://mstatic.example/kael-static/8dc241ba-7ac9-46f2-b269-62ce6a5bcd6b/index.html"
            )
        ) as RealRouter)
            .go(fragment.context)
    }

    /**
     * Draws the span in a fixed color with no underline.
     */
    override fun updateDrawState(drawState: TextPaint) {
        drawState.color = Color.parseColor("#E02E24")
        drawState.isUnderlineText = false
    }
}
