/*
 * Contract PressMovementMethod uses to toggle pressed state and deliver clicks.
 */
package text.span

import android.view.View

interface PressSpan {

    fun setPressed(pressed: Boolean)

    fun onClick(widget: View)

}
