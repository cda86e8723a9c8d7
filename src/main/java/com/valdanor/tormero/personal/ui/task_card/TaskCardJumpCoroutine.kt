package com.valdanor.tormero.personal.ui.task_card

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import androidx.fragment.app.Fragment
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import app.personal.service.PersonalRepository
import com.valdanor.tormero.personal.ui.task_card.dialog.TaskLevelUpgradeDialog
import app.ui.toast.task.ToastUtil

class TaskCardJumpCoroutine(private val fragment: Fragment, private val jumpUrl: String) {

    suspend fun run() {
        val repo = PersonalRepository()
        val resource = repo.queryUserTaskStatus()
        // The query suspends, so the fragment may have been detached meanwhile. Using its activity
        // or childFragmentManager then would fail.
        if (!fragment.isAdded) return
        when (resource.status) {
            Status.SUCCESS -> {
                // A missing data, result or status counts as 0, which leads to the jumpUrl route.
                val status = resource.data?.result?.status ?: 0
                if (status != 4) {
                    val route = PlaybackStateCompatApi21.buildRouter(jumpUrl)
                    route.go(fragment.activity)
                } else {
                    val dialog = TaskLevelUpgradeDialog()
                    val bundle = Bundle()
                    // The dialog gets level 1 and the same jumpUrl through these keys.
                    bundle.putInt("key_level", 1)
                    bundle.putString("key_jump_url", jumpUrl)
                    dialog.arguments = bundle
                    dialog.show(fragment.childFragmentManager, "task_level_upgrade_v1")
                }
            }
            else -> {
                val message = resource.message
                // Shows the server message, or a fixed fallback text when it is null or empty.
                ToastUtil.showToast(if (message.isNullOrEmpty()) "网络异常" else message)
            }
        }
    }
}
