package app.personal.viewmodel

import g.a.k0
import kotlinx.coroutines.withContext

//任务卡片
internal suspend fun PersonalViewModel.queryTaskCardInfo() {
  taskCard.value = withContext(k0.b) {
    // The argument is always the fixed value 2. Callers cannot choose it.
    repository.queryTaskCardInfo(2)
  }
}
