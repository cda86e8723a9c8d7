package app.personal.viewmodel

import g.a.k0
import kotlinx.coroutines.withContext

//推广业绩
internal suspend fun PersonalViewModel.queryPromotionInfo() {
  // The repository call runs on k0.b, and promotionInfo is set once withContext returns.
  promotionInfo.value = withContext(k0.b) {
    repository.queryPromotionInfo()
  }
}
