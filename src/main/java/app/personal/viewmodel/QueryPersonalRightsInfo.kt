package app.personal.viewmodel

import com.valdanor.core.log.Logger
import g.a.k0
import kotlinx.coroutines.withContext

//查询个人权益信息
internal suspend fun PersonalViewModel.queryPersonalRightsInfo() {
  // The fetch runs on k0.b, and the result is logged before being assigned to rightsInfo.
  val rst = withContext(k0.b) {
    repository.queryPersonalRightsInfo()
  }
  Logger.i("PersonalViewModel", rst.toString())
  rightsInfo.value = rst
}
