package app.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.personal.service.PersonalRepository
import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.network.protocol.personal.PromotionInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.network.protocol.personal.QueryPersonalUserInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp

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
}
