/*
 * Handles question-mark clicks on active cards by opening the holder's rule dialog.
 */
package personal.taskcard.ui

import android.view.View

class TaskCardRuleClickListener(val holder: TaskCardViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        TaskCardViewHolder.showRuleDialog(holder)
    }
}
