/*
 * Builds the expired commission card view and installs it in container. It keeps the image,
 * question mark and close button for callers to bind, and the manager reference lets the close
 * listener hide the whole card area.
 */
package personal.commissioncard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

class ExpiredCardHolder(
    val container: ViewGroup,
    val fragment: BaseFragment,
    val manager: CommissionCardManager
) {
    var itemView: View
    var cardImage: ImageView
    var questionMark: View

    var closeButton: View

    init {
        // Inflating with container as parent but attachToRoot false gives itemView the container's
        // layout params without adding it yet.
        itemView = LayoutInflater.from(container.context)
            .inflate(R.layout.personal_commission_increase_card_expired, container, false)
        cardImage = itemView.findViewById(R.id.personal_commission_card_image)
        questionMark = itemView.findViewById(R.id.personal_commission_card_question_mark)

        val subTitle: TextView = itemView.findViewById(R.id.personal_commission_card_sub_title)
        val monetCount: TextView = itemView.findViewById(R.id.personal_commission_card_money_count)
        closeButton = itemView.findViewById(R.id.personal_commission_card_btn_close)

        container.run {
            // Clearing first leaves the container with only this card, so any view added earlier,
            // such as another card holder's, is discarded.
            removeAllViews()
            addView(itemView)
        }
    }
}
