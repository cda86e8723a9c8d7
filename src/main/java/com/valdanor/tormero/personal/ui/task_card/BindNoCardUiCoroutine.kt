package com.valdanor.tormero.personal.ui.task_card

import app.personal.service.PersonalRepository
import personal.taskcard.ui.TaskCardViewHolder

class BindNoCardUiCoroutine(private val holder: TaskCardViewHolder) {

    suspend fun run() {
        // A null result from the query is stored as is, so the next run queries again.
        if (holder.userInfoResult == null) {
            val repository = PersonalRepository()
            holder.userInfoResult = repository.queryTaskCardUserInfo()
        }
        holder.bindAvatars(holder.userInfoResult)
    }
}
