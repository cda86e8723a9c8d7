package app.personal.viewmodel

import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoReq
import g.a.k0
import kotlinx.coroutines.withContext

//查询个人用户信息
internal suspend fun PersonalViewModel.queryPersonalUserInfo() {
  // A new, default-built request is created on every call. No fields are set here.
  val req = QueryPersonalUserInfoReq()

  // Only the repository call runs on k0.b. Logging and assigning userInfo happen after it returns.
  val rst = withContext(k0.b) {
    repository.queryPersonalUserInfo(req)
  }
  Logger.i("PersonalViewModel", rst.toString())
  userInfo.value = rst
}
