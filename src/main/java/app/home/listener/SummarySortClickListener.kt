/*
 * Sends clicks on the summary tab to the fragment's sort-tab selection, passing that tab's view
 * id.
 */
package app.home.listener

import android.view.View
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.SearchResultFragment

class SummarySortClickListener(val fragment: SearchResultFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.selectSortTab(R.id.tvSummary)
    }
}
