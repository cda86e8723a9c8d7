/*
 * Holds state for pop-up window screens: an AuthHolder repository plus two MediatorLiveData
 * holders, one for pop-up info and one for its callback response, each wrapped in Resource.
 */
package tormero.popup.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackResp
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import app.auth.AuthHolder
import app.resource.Resource

class PopWindowViewModel: ViewModel() {
    val repository = AuthHolder()

    val popWindowInfo= MediatorLiveData<Resource<QueryPopWindowInfoResp>>()
    val popWindowCallbackInfo= MediatorLiveData<Resource<QueryPopWindowInfoCallBackResp>>()
}
