package com.valdanor.tormero.home.ui

import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.KvStore
import app.home.common.listener.LoadCallback
import app.shared.lib.home.listener.SearchBackClickListener
import app.home.listener.SearchCancelClickListener
import app.home.listener.SearchEditorActionListener
import app.home.listener.SearchFocusChangeListener
import app.home.listener.SearchTextWatcher
import com.google.gson.Gson
import com.valdanor.core.log.Logger
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.search.SearchSuggestionFragment
import com.valdanor.tormero.home.viewmodel.SearchViewModel
import com.valdanor.tormero.network.constant.SortType
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import kotlinx.android.synthetic.main.home_fragment_search_main.*

/**
 * 搜索主Fragment：用于承载[SearchKeywordFragment]和[SearchResultFragment]
 * 根据搜索页面状态显示关键词搜索页或商品搜索结果页
 */
class SearchMainFragment : BaseFragment(), LoadCallback {

    // Created in onViewCreated and registered as the search listener, so searches started from it
    // arrive at onSearch; as a lateinit it must be set before showSearchKeywordMode or onSearch
    // runs.
    private lateinit var searchKeywordFragment: SearchKeywordFragment
    // onSearch toggles this result pane's visibility hint and restarts its list on every search.
    private lateinit var searchResultFragment: SearchResultFragment
    // Added under the tag "search_suggestion_fragment" into the suggestion container, whose
    // visibility onFinished and isLoginRequired switch on and off.
    lateinit var searchSuggestionFragment: SearchSuggestionFragment

    companion object {
        /**
         * Caret position that onSearch uses when the keyword is null.
         */
        private const val INITIAL_VALUE: Int = 0
    }

    // Scoped to the host activity, so other fragments there that call activityViewModels share
    // this SearchViewModel, its keyword and its history; the factory builds it with no arguments.
    private val viewModel: SearchViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return SearchViewModel() as T
            }
        }
    }

    /**
     * 显示关键词搜索模式
     */
    fun showSearchKeywordMode() {
        flBack.visibility = View.GONE
        // Keyword mode sets every view flag to the opposite of what the end of onSearch sets, so
        // the two modes swap cleanly in either direction.
        searchResultFragment.setUserVisibleHint(false)
        flSearchKeyword.visibility = View.VISIBLE
        flSearchResult.visibility = View.GONE
        tvCancelOrSearch.visibility = View.VISIBLE
    }


    override fun onSearch(keyword: String?) {
        // Kept on the shared view model before the result list is refreshed below.
        viewModel.keyword = keyword
        etSearch.clearFocus()
        PlaybackStateCompatApi21.hideSoftKeyboard(activity)
        etSearch.setText(keyword)
        // Puts the caret after the text: "shoes" gives 5, and null gives INITIAL_VALUE.
        etSearch.setSelection(keyword?.length?:INITIAL_VALUE)
        // 更新历史记录
        if (!keyword.isNullOrBlank()) {
            // Most recent first, at most 10 entries. With 10 stored and a new keyword, remove does
            // nothing, removeLast drops to 9 and addFirst brings it back to 10. If the keyword is
            // already stored, remove leaves 9, nothing is dropped, and it moves to the front.
            val list = viewModel.getHistoryKeywords()
            list.remove(keyword)
            if (list.size >= 10) {
                list.removeLast()
            }
            list.addFirst(keyword)
            // If Gson throws, the error is logged and an empty string is stored, but the in-memory
            // list is still published to the LiveData below.
            val historyKeyword: String? = try {
                Gson().toJson(list)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e("updateHistoryKeywords", "GsonUtil.toJsonString object exception", Log.getStackTraceString(e))
                null
            }
            KvStore.sDefault.putString("KV_HISTORY_KEYWORD", historyKeyword ?: "")
            viewModel.historyKeywordsLiveData.value = list
        }
        (this.activity as? BaseActivity)?.setCurrentFragment(searchResultFragment)
        searchResultFragment.setUserVisibleHint(true)
        flBack.visibility = View.VISIBLE
        flSearchKeyword.visibility = View.GONE
        flSearchResult.visibility = View.VISIBLE
        tvCancelOrSearch.visibility = View.GONE
        // 刷新搜索结果
        searchResultFragment.refreshGoodsList(SortType.COMPREHENSIVE, null,null,true)
    }

    override fun isLoginRequired(): Boolean {
            // Each call undoes one layer: the first hides open suggestions, and the next finishes
            // the activity while either pane is visible. It returns true in all cases.
            if (home_search_suggestion_container.visibility == View.VISIBLE) {
                home_search_suggestion_container.visibility = View.GONE
                return true
            }
            if (flSearchKeyword.visibility == View.VISIBLE){
                activity?.finish()
                return true
            }
            if (flSearchResult.visibility == View.VISIBLE){
                activity?.finish()
                return true
            }
            return true
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.home_fragment_search_main, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //关键词搜索页面
        searchKeywordFragment = SearchKeywordFragment()
        searchKeywordFragment.setSearchListener(this)
        // commitAllowingStateLoss lets these transactions go through even after the fragment's
        // state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.flSearchKeyword, searchKeywordFragment)
            .commitAllowingStateLoss()
        //关键词搜索结果页面
        searchResultFragment = SearchResultFragment()
        childFragmentManager.beginTransaction().replace(R.id.flSearchResult, searchResultFragment)
            .commitAllowingStateLoss()
        //搜索联想页面
        searchSuggestionFragment = SearchSuggestionFragment()
        // Uses add rather than replace, so the suggestion fragment is put into its container
        // alongside any existing content.
        childFragmentManager.beginTransaction().apply{
            add(R.id.home_search_suggestion_container,searchSuggestionFragment,"search_suggestion_fragment").commitAllowingStateLoss()
    }

        //默认显示关键词搜索页面
        showSearchKeywordMode()
        // 初始化监听器
        flBack.setOnClickListener(SearchBackClickListener(this))
        // Each listener receives this fragment so it can call back into it.
        tvCancelOrSearch.setOnClickListener(SearchCancelClickListener(this))
        etSearch.onFocusChangeListener = SearchFocusChangeListener(this@SearchMainFragment)
        etSearch.setOnEditorActionListener(SearchEditorActionListener(this@SearchMainFragment))
        etSearch.addTextChangedListener(SearchTextWatcher(this@SearchMainFragment))

        // 如果有初始关键词参数，执行搜索
        val keyword = arguments?.getString("keyword")
        // Runs after showSearchKeywordMode, so a non-empty "keyword" argument opens straight into
        // result mode, while a missing or empty one keeps keyword mode.
        if (!keyword.isNullOrEmpty()) {
            onSearch(keyword)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFinished() {
        // The LoadCallback completion reveals the suggestions, and the next isLoginRequired call
        // hides them again.
        home_search_suggestion_container.visibility = View.VISIBLE
    }
}
