/*
 * Inflates the in-use card layout and installs it as the container's only child, keeping itemView,
 * cardImage and questionMark for callers to bind. The background target writes its loaded drawable
 * onto itemView.
 */
package personal.commissioncard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.ui_controller.fragment.BaseFragment

/**
 * 佣金加速卡——使用中
 *
 */
class InUseCardHolder(
    val container: ViewGroup,
    val fragment: BaseFragment
) {
    var itemView: View
    var cardImage: ImageView
    var questionMark: View

    init {
        itemView = LayoutInflater.from(container.context)
            .inflate(R.layout.personal_commission_card_in_use, container, false)
        cardImage = itemView.findViewById(R.id.personal_commission_card_image)
        questionMark = itemView.findViewById(R.id.personal_commission_card_question_mark)

        val subTitle: TextView = itemView.findViewById(R.id.personal_commission_card_sub_title)
        val monetCount: TextView = itemView.findViewById(R.id.personal_commission_card_money_count)

        container.run {
            // removeAllViews runs before addView, so a card built earlier for another state is
            // replaced rather than stacked under this one.
            removeAllViews()
            addView(itemView)
        }
    }
}
