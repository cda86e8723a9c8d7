package app.message.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valdanor.tormero.message.repository.MessageRepository
import app.resource.Resource
import kotlinx.coroutines.launch

class MessageViewModel(private val repository: MessageRepository) : ViewModel() {

    /**
     * Holds whatever Resource the repository returns, with its type left unchecked.
     */
    val overview = MutableLiveData<Resource<*>>()

    /**
     * Each call replaces the overview value with the latest result; observers get it on the main
     * thread once the repository returns.
     */
    fun queryMessageOverview() {
        viewModelScope.launch {
            val response = repository.queryMessageOverview()
            overview.value = response
        }
    }
}
