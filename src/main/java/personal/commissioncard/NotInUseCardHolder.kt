/*
 * Inflates the not-in-use card layout into container and makes it the only child. It keeps the
 * image, subtitle value text, question mark and take button so callers can fill in the value and
 * attach listeners.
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
 * 佣金加速卡——未使用
 *
 */
class NotInUseCardHolder(
    val container: ViewGroup,
    val fragment: BaseFragment
) {
    var itemView: View
    var cardImage: ImageView
    var subTitleValue: TextView
    var questionMark: View

    var takeButton: View

    init {
        itemView = LayoutInflater.from(container.context)
            .inflate(R.layout.personal_commission_card_not_in_use, container, false)
        cardImage = itemView.findViewById(R.id.personal_commission_card_image)
        subTitleValue = itemView.findViewById(R.id.personal_commission_card_sub_title_value)
        questionMark = itemView.findViewById(R.id.personal_commission_card_question_mark)

        takeButton = itemView.findViewById(R.id.personal_commission_card_btn_take)

        container.run {
            // Clearing before adding leaves exactly one child, so building a holder for a
            // different card state swaps the card rather than stacking it.
            removeAllViews()
            addView(itemView)
        }
    }
}
