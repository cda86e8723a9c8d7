package com.valdanor.tormero.personal.ui.task_card

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Opens a task card's link: TaskCardJumpCoroutine checks the user's task status first, in the
 * fragment's lifecycle scope.
 */
object TaskCardJumpHelper {

    @JvmStatic
    fun jump(fragment: Fragment, jumpUrl: String) {
        // The launch is cancelled with the fragment's lifecycle, not with its view's.
        fragment.lifecycleScope.launch {
            TaskCardJumpCoroutine(fragment, jumpUrl).run()
        }
    }
}
