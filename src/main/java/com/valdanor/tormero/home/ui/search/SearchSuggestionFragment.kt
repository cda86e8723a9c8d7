/*
 * Shows search suggestions in a vertical RecyclerView whose adapter is built around this
 * fragment's own SuggestionViewModel. updateKeyword sends non-empty text to the view model. When
 * the view model's suggestions LiveData emits a non-null value, the fragment notifies its parent
 * fragment through LoadCallback and redraws the whole list. Fragments get onViewCreated before
 * onActivityCreated, so the adapter exists before the observer can fire.
 */
package com.valdanor.tormero.home.ui.search

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.common.listener.LoadCallback
import app.home.search.suggestion.SuggestionViewModel
import app.home.search.suggestion.SuggestionAdapter
import com.valdanor.tormero.home.R
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.pinduoduo.basekit.util.ScreenUtil

class SearchSuggestionFragment : BaseFragment() {

    /**
     * Adds a 1dp gap below every item, converted to pixels by ScreenUtil. It draws nothing, so
     * whatever lies behind the list shows through the gap.
     */
    class DividerDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, ScreenUtil.dpToPx(1f))
        }
    }

    private lateinit var suggestionListView: RecyclerView
    private lateinit var adapter: SuggestionAdapter

    private val viewModel by viewModels<SuggestionViewModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.suggestions.observe(
            viewLifecycleOwner,
            Observer {
                // Null emissions are skipped. The cast throws if there is no parent fragment or if
                // the parent does not implement LoadCallback.
                it?.let {
                    (parentFragment as LoadCallback).onFinished()
                    // The adapter was given the view model itself, so a full refresh makes it
                    // re-read the current suggestions.
                    adapter.notifyDataSetChanged()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment_search_suggestion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        suggestionListView = view.findViewById(R.id.home_search_suggestion_list)
        adapter = SuggestionAdapter(viewModel, this)
        suggestionListView.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.VERTICAL,
            false
        )
        suggestionListView.adapter = adapter
        suggestionListView.addItemDecoration(DividerDecoration())
    }

    override fun onViewDestroyed() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Null or empty text is ignored, so clearing the query leaves the last suggestions on screen.
     */
    fun updateKeyword(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }
        viewModel.loadSuggestions(text)
    }
}
