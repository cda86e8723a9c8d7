package app.home.listener

import android.view.View

/**
 * Resets the fields of holder but does not reapply.
 */
class ResetClickListener2(private val holder: CategoryFilterPanel) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.reset()
    }
}
