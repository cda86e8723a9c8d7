package app.home.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.Event
import app.resource.Resource
import app.home.data.HomeData
import app.home.common.listener.ResultListener
import app.home.model.FeedProgress
import com.valdanor.tormero.home.repository.HomeRepository
import com.valdanor.tormero.network.protocol.home.GoodsInfo

/**
 * Holds the home feed's observable state; it reports progress through the listener that init
 * registers.
 */
class HomeFeedViewModel : ViewModel() {

    val dataSource = HomeData()

    val repository = HomeRepository()

    val loading = MutableLiveData<Boolean>()

    val feedProgress = MutableLiveData<FeedProgress>()

    val goods = MutableLiveData<Event<List<GoodsInfo>>>()

    val refreshResult = MediatorLiveData<Event<Resource<Long>>>()

    val loadMoreResult = MediatorLiveData<Event<Resource<Long>>>()

    val callbacks: ResultListener = HomeCallbacks()

    init {
        // Registering here means every result from the goods groups reaches feedProgress from the
        // moment this model is built.
        dataSource.goodsGroups.add(callbacks)
    }

    private inner class HomeCallbacks : ResultListener {

        override fun onSuccess() {
            // postValue is used because the listener may be called off the main thread.
            feedProgress.postValue(FeedProgress(true))
        }

        override fun onFailure() {
            feedProgress.postValue(FeedProgress(false))
        }
    }

}
