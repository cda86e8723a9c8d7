package app.personal.viewmodel

import g.a.k0
import kotlinx.coroutines.withContext

//抽佣
internal suspend fun PersonalViewModel.queryCommissionCardInfo() {
  // The repository call runs on k0.b, and the assignment happens only after withContext returns,
  // back in the caller's context.
  commissionCard.value = withContext(k0.b) {
    repository.queryCommissionCardInfo()
  }
}
