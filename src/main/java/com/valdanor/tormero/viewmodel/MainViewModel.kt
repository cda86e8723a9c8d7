package com.valdanor.tormero.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.resource.Resource
import com.valdanor.tormero.network.protocol.home.CommissionCardPopupResp
import com.valdanor.tormero.network.protocol.home.SignMallProtocolResp
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.repository.MainRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The main screen's queries: the commission card's status and its popup, the mall protocol
 * signing, and the callbacks that tell the server what the user did with a popup.
 */
class MainViewModel : ViewModel() {

    private val repository = MainRepository()

    val commissionCardInfo = MutableLiveData<Resource<CommissionCardInfoResp?>?>()

    val commissionCardPopup = MutableLiveData<Resource<CommissionCardPopupResp?>?>()

    val signMallProtocol = MutableLiveData<Resource<SignMallProtocolResp?>?>()

    fun queryCommissionCardInfo() {
        viewModelScope.launch {
            val result = repository.queryCommissionCardStatus()
            commissionCardInfo.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    fun queryPopupCommissionCard() {
        queryPopupCommissionCardDelayed(0L)
    }

    fun queryPopupCommissionCardDelayed(delayMillis: Long) {
        viewModelScope.launch {
            delay(delayMillis)
            val result = repository.queryCommissionCardPopupInfo()
            commissionCardPopup.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    fun signMallProtocol(agreeType: Int) {
        viewModelScope.launch {
            val result = repository.querySignMallProtocol(agreeType)
            signMallProtocol.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    /** Tells the server what the user did with a popup of the given type (1 taken, 0 closed). */
    fun popupCallBack(popupsType: Int, action: Int) {
        viewModelScope.launch {
            repository.queryPopupsCallBack(popupsType, action)
        }
    }
}
