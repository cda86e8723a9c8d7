/*
 * Handles inactive-button clicks by running the holder's shared jumpToMission logging and
 * navigation.
 */
package personal.taskcard.ui

import android.view.View

class TaskCardInactiveJumpClickListener(val holder: TaskCardViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        TaskCardViewHolder.jumpToMission(holder)
    }
}
