package app.personal.viewmodel

import com.valdanor.core.log.Logger
import g.a.k0
import kotlinx.coroutines.withContext

//消息总览
internal suspend fun PersonalViewModel.queryMessageOverview() {
  // The fetch runs on k0.b, and the result is logged and published on the caller's context.
  val rst = withContext(k0.b) {
    repository.queryMessageOverview()
  }
  Logger.i("PersonalViewModel", rst.toString())
  // Published after logging, so the log line always comes before observers see the value.
  messageOverview.value = rst
}
