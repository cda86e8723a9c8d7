/*
 * Loads the message overview from MessageRepository into overview. Each call launches a coroutine
 * that is cancelled with the view model, and its result replaces the held Resource.
 */
package app.message.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valdanor.tormero.message.repository.MessageRepository
import app.resource.Resource
import com.valdanor.tormero.network.protocol.message.QueryMessageOverviewResp
import kotlinx.coroutines.launch

class MessageViewModel(private val repository: MessageRepository = MessageRepository()) : ViewModel() {

    val overview = MediatorLiveData<Resource<QueryMessageOverviewResp>>()

    fun queryMessageOverview() {
        viewModelScope.launch {
            val response = repository.queryMessageOverview()
            // viewModelScope runs on the main dispatcher, so assigning value directly is allowed
            // here.
            overview.value = response
        }
    }
}
