/*
 * Handles view-button clicks on active cards by running the holder's shared jumpToMission.
 */
package personal.taskcard.ui

import android.view.View

class TaskCardJumpClickListener(val holder: TaskCardViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        TaskCardViewHolder.jumpToMission(holder)
    }
}
