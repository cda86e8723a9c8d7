package app.message.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.message.holder.MessageServiceHolder
import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp

/**
 * Holds the message overview for the message screen.
 */
class MessageViewModel : ViewModel() {
    val repository = MessageServiceHolder()

    /**
     * A MediatorLiveData, so other LiveData sources can be attached to feed the overview.
     */
    val overview = MediatorLiveData<Resource<QueryMessageOverviewResp>>()
}
