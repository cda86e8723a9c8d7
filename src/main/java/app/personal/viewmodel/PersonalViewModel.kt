package app.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.personal.service.PersonalRepository
import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.protocol.personal.PromotionInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoReq
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp
import com.valdanor.core.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one LiveData per personal page request, each wrapped in Resource; all start empty until a
 * value is posted. The repository is created per view model instance.
 */
class PersonalViewModel : ViewModel() {
    val repository = PersonalRepository()
    val rightsInfo = MutableLiveData<Resource<QueryPersonalRightsInfoResp>>()
    val userInfo = MutableLiveData<Resource<QueryPersonalUserInfoResp>>()
    val messageOverview = MutableLiveData<Resource<QueryMessageOverviewResp>>()
    val commissionCard = MutableLiveData<Resource<CommissionCardInfoResp>>()
    val taskCard = MutableLiveData<Resource<TaskCardInfoResp>>()
    val promotionInfo = MutableLiveData<Resource<PromotionInfoResp>>()

    //查询个人权益信息
    fun queryPersonalRightsInfo() = viewModelScope.launch {
      // The fetch runs on Dispatchers.IO, and the result is logged before being assigned to rightsInfo.
      val rst = withContext(Dispatchers.IO) {
        repository.queryPersonalRightsInfo()
      }
      Logger.i("PersonalViewModel", rst.toString())
      rightsInfo.value = rst
    }

    //查询个人用户信息
    fun queryPersonalUserInfo() = viewModelScope.launch {
      // A new, default-built request is created on every call. No fields are set here.
      val req = QueryPersonalUserInfoReq()

      // Only the repository call runs on Dispatchers.IO. Logging and assigning userInfo happen after it returns.
      val rst = withContext(Dispatchers.IO) {
        repository.queryPersonalUserInfo(req)
      }
      Logger.i("PersonalViewModel", rst.toString())
      userInfo.value = rst
    }

    //消息总览
    fun queryMessageOverview() = viewModelScope.launch {
      // The fetch runs on Dispatchers.IO, and the result is logged and published on the caller's context.
      val rst = withContext(Dispatchers.IO) {
        repository.queryMessageOverview()
      }
      Logger.i("PersonalViewModel", rst.toString())
      // Published after logging, so the log line always comes before observers see the value.
      messageOverview.value = rst
    }

    //抽佣
    fun queryCommissionCardInfo() = viewModelScope.launch {
      // The repository call runs on Dispatchers.IO, and the assignment happens only after withContext returns,
      // back in the caller's context.
      commissionCard.value = withContext(Dispatchers.IO) {
        repository.queryCommissionCardInfo()
      }
    }

    //任务卡片
    fun queryTaskCardInfo() = viewModelScope.launch {
      taskCard.value = withContext(Dispatchers.IO) {
        // The argument is always the fixed value 2. Callers cannot choose it.
        repository.queryTaskCardInfo(2)
      }
    }

    //推广业绩
    fun queryPromotionInfo() = viewModelScope.launch {
      // The repository call runs on Dispatchers.IO, and promotionInfo is set once withContext returns.
      promotionInfo.value = withContext(Dispatchers.IO) {
        repository.queryPromotionInfo()
      }
    }
}
