/*
 * One page of the college pager, showing a catalog's child articles in a vertical list. Arguments
 * read in onAttach give the catalog id and tab position. In onActivityCreated the articles are
 * taken once from the parent CollegeFragment, and pull-to-refresh stays disabled.
 */
package com.valdanor.tormero.college

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

import app.college.adapter.CollegeArticleAdapter

class CollegeNoviceFragment : BasePageFragment() {

    /**
     * -1 means no catalog, in which case the list is never filled.
     */
    var catalogId = -1
    var tabPosition = 0
    var isActivityCreated = false

    private lateinit var articleList: RecyclerView
    lateinit var adapter: CollegeArticleAdapter

    private lateinit var refreshLayout: SmartRefreshLayout

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Read in onAttach so both values are ready before the view exists; missing arguments fall
        // back to -1 and 0.
        catalogId = arguments?.getInt("catalog_id", -1) ?: -1
        tabPosition = arguments?.getInt("tab_position", 0) ?: 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.college_novice_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshLayout = view.findViewById(R.id.college_refresh_container)
        refreshLayout.setEnableRefresh(false)

        articleList = view.findViewById(R.id.college_article_list)
        adapter = CollegeArticleAdapter(this)
        articleList.adapter = adapter
        articleList.layoutManager = LinearLayoutManager(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (catalogId != -1) {
            (parentFragment as? CollegeFragment)?.also {
                adapter.articles = it.findChildArticles(catalogId)
                adapter.notifyDataSetChanged()
            }
        }

        // Set only after any articles have been handed to the adapter.
        isActivityCreated = true
    }

    override fun onViewDestroyed() {

    }

}
