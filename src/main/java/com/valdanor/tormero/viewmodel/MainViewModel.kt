package com.valdanor.tormero.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.resource.Resource
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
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

    /**
     * Each result is rebuilt into a new Resource with the same status, data, code and message.
     */
    val commissionCardInfo = MutableLiveData<Resource<CommissionCardInfoResp?>?>()

    val commissionCardPopup = MutableLiveData<Resource<CommissionCardPopupResp?>?>()

    val signMallProtocol = MutableLiveData<Resource<SignMallProtocolResp?>?>()

    /** The new-user guide's popup (popups type 5); it is shown when the answer says popupWindow. */
    val newUserGuidePopup = MutableLiveData<Resource<QueryPopWindowInfoResp?>?>()

    fun queryCommissionCardInfo() {
        viewModelScope.launch {
            val result = repository.queryCommissionCardStatus()
            // viewModelScope runs on the main dispatcher, so value can be set directly. Calls are
            // not deduplicated: two quick calls make two requests, and the later answer wins.
            commissionCardInfo.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    fun queryPopupCommissionCard() {
        queryPopupCommissionCardDelayed(0L)
    }

    fun queryPopupCommissionCardDelayed(delayMillis: Long) {
        viewModelScope.launch {
            // A zero or negative delay returns at once. The wait is cancelled with viewModelScope
            // when the ViewModel is cleared, so a pending query never posts after that.
            delay(delayMillis)
            val result = repository.queryCommissionCardPopupInfo()
            commissionCardPopup.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    fun queryNewUserGuidePopup() {
        viewModelScope.launch {
            // The answer goes to newUserGuidePopup; whether to show it is left to the observer.
            val result = repository.queryPopWindowInfo(NEW_USER_GUIDE_POPUPS_TYPE)
            newUserGuidePopup.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    fun signMallProtocol(agreeType: Int) {
        viewModelScope.launch {
            val result = repository.querySignMallProtocol(agreeType)
            // agreeType is passed through unchanged to the repository.
            signMallProtocol.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    /** Tells the server what the user did with a popup of the given type (1 taken, 0 closed). */
    fun popupCallBack(popupsType: Int, action: Int) {
        viewModelScope.launch {
            // The result is dropped; a failed callback is neither retried nor reported.
            repository.queryPopupsCallBack(popupsType, action)
        }
    }

    companion object {
        /** The popup type under which the server keeps the new-user guide's popup. */
        const val NEW_USER_GUIDE_POPUPS_TYPE = 5
    }
}
