/*
 * Shows or hides the recommend section of the filter popup from each activity list response, and
 * pushes the non-null entries into the list's tag adapter.
 */
package app.home.listener

import android.view.View
import androidx.lifecycle.Observer
import app.search.adapter.FilterTagAdapter
import com.valdanor.tormero.home.ui.SearchResultFragment
import com.valdanor.tormero.network.protocol.home.ActivityListResp

class RecommendObserver(val fragment: SearchResultFragment): Observer<ActivityListResp> {
    override fun onChanged(resp: ActivityListResp?) {
        fragment.popupFilterWrapper.apply {
            // The != false test catches every missing case: a null resp, result or list gives
            // null, and an empty list gives true; only a non-empty list yields false.
            if (resp?.result?.list?.isNullOrEmpty() != false) {
                recommendList.visibility = View.GONE
                recommendTitleView.visibility = View.GONE
                return@apply
            }
            // The check above guarantees that resp, result and list are non-null here.
            resp!!.result!!.apply {
                recommendList.visibility = View.VISIBLE
                recommendTitleView.visibility = View.VISIBLE
                (recommendList.adapter as? FilterTagAdapter)?.let {
                    // Null entries are dropped, so [a, null, b] becomes two tags.
                    it.tags = list!!.filterNotNull()
                    it.notifyDataSetChanged()
                }
            }
        }
    }
}
