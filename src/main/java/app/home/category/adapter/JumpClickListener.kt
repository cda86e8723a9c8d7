/*
 * On click, hands the stored jump url to TaskCardJumpHelper together with the capsule holder's
 * fragment. When that fragment is null the click is ignored.
 */
package app.home.category.adapter

import android.view.View
import com.valdanor.tormero.personal.ui.task_card.TaskCardJumpHelper

class JumpClickListener(
    private val holder: CapsuleViewHolder,
    private val jumpUrl: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        val context = holder.fragment
        context?.let {
            TaskCardJumpHelper.jump(it, jumpUrl)
        }
    }
}
