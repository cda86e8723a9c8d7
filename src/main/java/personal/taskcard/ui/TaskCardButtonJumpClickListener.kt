/*
 * Handles view-button clicks on not-yet-won cards by running the holder's shared jumpToMission.
 */
package personal.taskcard.ui

import android.view.View

class TaskCardButtonJumpClickListener(val holder: TaskCardViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        TaskCardViewHolder.jumpToMission(holder)
    }
}
