package app.home.search.suggestion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valdanor.tormero.home.network.HomeServiceImpl
import com.valdanor.tormero.network.protocol.home.SuggestionItem

/**
 * Holds the keyword the suggestions were fetched for, so the adapter can highlight matches.
 */
class SuggestionViewModel : ViewModel() {
    var currentKeyword: String? = null
    val suggestions = MutableLiveData<List<SuggestionItem>>()

    val service = HomeServiceImpl()
}
