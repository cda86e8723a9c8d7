/*
 * Hands a reset click to CategoryFilterPanel.reset, which empties all five inputs.
 */
package app.home.listener

import android.view.View

class CategoryResetClickListener(private val holder: CategoryFilterPanel) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.reset()
    }
}
