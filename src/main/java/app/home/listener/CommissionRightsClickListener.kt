/*
 * Handles taps on the commission card's rights element. It first sends a click event tagged with
 * the host page's id and sn. It then shows a large-text dialog with the rights title and rule,
 * added to the binder fragment's child fragment manager under a fixed tag.
 */
package app.home.listener

import android.os.Bundle
import android.view.View
import com.valdanor.tormero.common_widget.dialog.LargeTextDialog
import com.valdanor.tormero.home.ui.FeatureFragment
import com.valdanor.tormero.personal.R
import com.valdanor.pinduoduo.event.EventBuilder
import impr.PageInfoProvider

class CommissionRightsClickListener(private val featureHost: FeatureFragment.CommissionCardBinder) : View.OnClickListener {

    override fun onClick(v: View) {
        // Hard cast: the binder's fragment must be attached to an activity that implements
        // PageInfoProvider, or this line throws.
        val pageInfoProvider = featureHost.featureFragment.activity as PageInfoProvider
        val sourceSection = pageInfoProvider.pageSn
        val pageId = pageInfoProvider.pageId

        EventBuilder().also {
            it.params.put("op", "click")
            it.put("page_id", pageId)
            it.put("page_sn", sourceSection)
            it.setPageElSn(4882868)
            it.send()
        }
        // The title and rule go in as string arguments under the keys "title" and "content".
        LargeTextDialog().also { dialog ->
            Bundle().apply {
                putString("title", featureHost.featureFragment.getString(R.string.personal_commission_card_rights_title))
                putString("content", featureHost.featureFragment.getString(com.valdanor.tormero.home.R.string.personal_commission_card_rights_rule))
            }.also {
                dialog.arguments = it
            }
        }.show(featureHost.featureFragment.childFragmentManager, "home_commission_card_rights_dialog")
    }
}
