/*
 * Handles question-mark clicks on not-yet-won cards by opening the holder's rule dialog.
 */
package personal.taskcard.ui

import android.view.View

class TaskCardInactiveRuleClickListener(val holder: TaskCardViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        TaskCardViewHolder.showRuleDialog(holder)
    }
}
