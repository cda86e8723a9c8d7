/*
 * Holds the suggestions for the latest successful keyword query. loadSuggestions launches a
 * request in viewModelScope, and on success records the keyword and posts the items, or an empty
 * list when the response lacks them.
 */
package app.home.search.suggestion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valdanor.tormero.home.network.HomeServiceImpl
import com.valdanor.tormero.network.protocol.home.SuggestionItem
import com.valdanor.tormero.network.vo.Status
import kotlinx.coroutines.launch

class SuggestionViewModel : ViewModel() {
    var currentKeyword: String? = null
    val suggestions = MutableLiveData<List<SuggestionItem>>()

    val service = HomeServiceImpl()

    /**
     * Asks for the suggestions of a keyword; a failed request leaves the shown ones as they are.
     */
    fun loadSuggestions(keyword: String) = viewModelScope.launch {
        val resource = service.querySearchSuggestions(keyword, System.currentTimeMillis())
        if (resource.status == Status.SUCCESS) {
            // The keyword is set before the list so that the adapter's highlighting sees the
            // keyword matching the new items when observers fire.
            currentKeyword = keyword
            suggestions.value = resource.data?.result?.suggestItems ?: emptyList()
        }
    }
}
