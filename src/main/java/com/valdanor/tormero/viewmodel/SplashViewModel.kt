package com.valdanor.tormero.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.resource.Resource
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.repository.MainRepository
import kotlinx.coroutines.launch

/**
 * The splash screen's launch ad: asks the server for the splash popup and tells it when the ad
 * was shown.
 */
class SplashViewModel : ViewModel() {

    private val repository = MainRepository()

    /** The splash popup; an error or a popup without image and link lets the splash go on. */
    val popWindowInfo = MutableLiveData<Resource<QueryPopWindowInfoResp?>?>()

    fun querySplashInfo() {
        viewModelScope.launch {
            val result = repository.queryPopWindowInfo(SPLASH_POPUPS_TYPE)
            // The observer decides from this whether to show the ad or go on.
            popWindowInfo.value = Resource(result.status, result.data, result.code, result.message)
        }
    }

    /** Reports that the ad was shown. */
    fun querySplashInfoCallBack() {
        viewModelScope.launch {
            // The result is dropped. Only the shown action is sent from here.
            repository.queryPopupsCallBack(SPLASH_POPUPS_TYPE, ACTION_SHOWN)
        }
    }

    companion object {
        /** The popup type under which the server keeps the launch ad. */
        const val SPLASH_POPUPS_TYPE = 1

        /** The callback action for a popup that was shown (0 is a closed one). */
        const val ACTION_SHOWN = 1
    }
}
