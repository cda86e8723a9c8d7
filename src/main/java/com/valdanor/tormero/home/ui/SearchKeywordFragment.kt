package com.valdanor.tormero.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.home.common.listener.LoadCallback
import app.home.data.GoodsListData
import app.home.listener.ClearHistoryClickListener
import app.home.listener.HistoryObserver
import app.home.listener.HotKeywordObserver
import app.resource.Resource
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.repository.SearchRepositoryQueryTopKeywords
import com.valdanor.tormero.home.viewmodel.SearchViewModel
import com.valdanor.tormero.network.protocol.home.QueryTopKeywordsResp
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.tormero.uikit.widget.TagViewGroup
import kotlinx.coroutines.launch
import java.util.LinkedList

/**
 * 搜索关键词页: the search history and the hot keywords; tapping a tag searches for it.
 */
class SearchKeywordFragment : BaseFragment() {

    // Shares the search page's view model with SearchMainFragment.
    private val searchViewModel: SearchViewModel by activityViewModels {
        // The factory takes no arguments. Whichever fragment asks first builds the model, and the
        // others get that same instance from the activity.
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel() as T
        }
    }

    private var searchListener: LoadCallback? = null

    fun setSearchListener(listener: LoadCallback) {
        searchListener = listener
    }

    fun getViewModel(): SearchViewModel = searchViewModel

    /**
     * Null before onCreateView and after the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.home_fragment_search_keyword, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tvClearHistory).setOnClickListener(ClearHistoryClickListener(this))
        // The observer is tied to the view, so it stops with the view and is added again when the
        // view is recreated.
        searchViewModel.historyKeywordsLiveData.observe(viewLifecycleOwner, HistoryObserver<LinkedList<String>?>(this))
        // The history is reloaded from storage each time the view is created, so it shows what is
        // stored rather than what the model last held.
        searchViewModel.historyKeywordsLiveData.value = searchViewModel.getHistoryKeywords()

        val hotKeywordObserver = HotKeywordObserver<Resource<QueryTopKeywordsResp>>(this)
        // The request runs in the view's scope and is cancelled if the view goes. A null result
        // never reaches the observer.
        viewLifecycleOwner.lifecycleScope.launch {
            SearchRepositoryQueryTopKeywords(GoodsListData())()?.let { hotKeywordObserver.onChanged(it) }
        }
    }

    /**
     * Shows one tag per keyword; tapping a tag searches for that keyword.
     */
    fun renderTags(tags: List<String>, tagGroup: TagViewGroup) {
        // Old tags are cleared first, so each render replaces them; an empty list leaves the group
        // empty.
        tagGroup.removeAllViews()
        val inflater = LayoutInflater.from(tagGroup.context)
        tags.forEach { tag ->
            val tagView = inflater.inflate(R.layout.home_item_search_tag, tagGroup, false) as TextView
            tagView.text = tag
            // The listener is read at tap time, so it may be set after rendering. Taps before it
            // is set do nothing.
            tagView.setOnClickListener { searchListener?.onSearch(tag) }
            tagGroup.addView(tagView)
        }
    }
}
