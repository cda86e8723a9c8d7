/*
 * Renders the commission card section of the personal page each time a
 * Resource<CommissionCardInfoResp> arrives. onChanged drops the update unless several conditions
 * hold: the fragment is alive, the resource status ordinal is 0, the response reports success, and
 * both the result and fragment.levelController exist. It also skips a result equal to the one last
 * stored on that controller. The result's status then either hides the section (0) or picks one of
 * three layouts (1, 2 or 3). Each layout is built from its own holder, Glide image targets and
 * click listeners over drawer.container.
 */
package app.personal.observer

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.lifecycle.Observer
import personal.commissioncard.ExpiredCardBackgroundTarget
import personal.commissioncard.ExpiredCardDismissClickListener
import personal.commissioncard.ExpiredCardHolder
import personal.commissioncard.ExpiredCardRulesClickListener
import personal.commissioncard.InUseCardBackgroundTarget
import personal.commissioncard.InUseCardHolder
import personal.commissioncard.InUseCardRulesClickListener
import personal.commissioncard.NotInUseCardActivityClickListener
import personal.commissioncard.NotInUseCardBackgroundTarget
import personal.commissioncard.NotInUseCardHolder
import personal.commissioncard.NotInUseCardTabClickListener
import app.resource.Resource
import com.bumptech.glide.Glide
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.personal.CommissionCardInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.PersonalFragmentV2
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import java.text.DecimalFormat

/**
 * 我的-收益卡模块 CommissionCardManager数据更新回调
 */
class CommissionCardObserver(
    @JvmField val fragment: PersonalFragmentV2,
) : Observer<Any> {

    /**
     * Each guard below returns early and leaves the current card views exactly as they were.
     */
    override fun onChanged(t: Any?) {
        // The observer is typed Observer<Any>, so the payload is cast unchecked. A null value
        // returns at once, and a non-Resource value would make the cast throw.
        val commissionCardInfo = t as Resource<CommissionCardInfoResp>? ?: return
        if (!CommandCommands.isFragmentAlive(fragment)) return
        Logger.i("PersonalFragmentV2", "commissionCardInfo=$commissionCardInfo")
        // 状态序号 0 表示成功
        if (commissionCardInfo.status.ordinal != 0) {
            Logger.i("PersonalFragmentV2", "commissionCardInfo.status = false")
            return
        }
        val resp = commissionCardInfo.data ?: return
        if (!resp.success) {
            return
        }
        val result = resp.result ?: return
        // Without levelController there is nowhere to store or draw the card, so the update is
        // dropped.
        val drawer = fragment.levelController ?: return
        // The comparison uses the result type's equals. An equal result skips all view work, so
        // delivering the same data again does not reload images or rebind listeners.
        if (result == drawer.result) {
            Logger.i("CommissionCardManager", "data unchanged")
            return
        }
        // The result is stored before rendering, so the next update is compared with it even when
        // its status turns out to be unsupported.
        drawer.result = result
        // Status 0 hides the section, while 1, 2 and 3 show it and create a fresh holder. Any
        // other value is only logged and leaves visibility unchanged.
        when (result.status) {
            0 -> {
                Logger.i("CommissionCardManager", "no comission card")
                drawer.hide()
            }
            1 -> {
                drawer.show()
                val holder = NotInUseCardHolder(drawer.container, drawer.fragment)
                val backgroundImage = "https://static.example/upload/quickapp/57e9bae2-2d0a-462f-8401-50d82fa99a88.png.slim.png"
                // The background loads through a custom target that receives the holder. The card
                // image loads straight into holder.cardImage.
                Glide.with(holder.fragment).load(backgroundImage).into(NotInUseCardBackgroundTarget(holder))
                val cardImage = "https://static.example/upload/quickapp/0ed985df-20b4-480d-be5a-c71f20eec508.png.slim.png"
                Glide.with(holder.fragment).load(cardImage).into(holder.cardImage)
                holder.questionMark.setOnClickListener(NotInUseCardActivityClickListener(holder, result))
                val increaseCount = result.increaseRate
                // increaseRate is divided by 1000 before percent formatting. For example, 125
                // becomes 0.125 and shows as 12.5%, while 150 shows as 15% because # drops the
                // trailing zero.
                val formattedIncreaseCount = DecimalFormat("#.#%").format(increaseCount / 1000.0)
                holder.subTitleValue.text = formattedIncreaseCount
                holder.takeButton.setOnClickListener(NotInUseCardTabClickListener(holder, result))
            }
            2 -> {
                drawer.show()
                val holder = InUseCardHolder(drawer.container, drawer.fragment)
                val backgroundImage = "https://static.example/upload/quickapp/57e9bae2-2d0a-462f-8401-50d82fa99a88.png.slim.png"
                Glide.with(holder.fragment).load(backgroundImage).into(InUseCardBackgroundTarget(holder))
                val cardImage = "https://static.example/upload/quickapp/5ce1d234-3d1c-46d4-b1bd-9b9bab1d4077.gif"
                Glide.with(holder.fragment).load(cardImage).into(holder.cardImage)
                holder.questionMark.setOnClickListener(InUseCardRulesClickListener(holder, result))
                val day = MILLIS_PER_DAY
                // Adding one day before the Long division rounds the remaining time up to whole
                // days. For example, 36 hours left gives (36+24)/24 = 2 and 1 hour left gives 1.
                // An end time 12 hours past gives 12/24 = 0.
                val leftDays = (result.endTime - System.currentTimeMillis() + day) / day
                // Further past, the quotient goes negative: 60 hours past gives -36/24 = -1, which
                // coerceAtLeast turns into 0 days.
                val subValue = "生效中·${leftDays.coerceAtLeast(0)}天后过期"
                holder.container.findViewById<TextView>(R.id.personal_commission_card_sub_title).text = subValue
                val formattedIncreaseCount = DecimalFormat("#.#%").format(result.increaseRate / 1000.0)
                val spaceText = "收益最高提升$formattedIncreaseCount"
                val spannableSpaceText = SpannableString(spaceText)
                // The red span covers the first occurrence of the formatted rate. The fixed prefix
                // contains no digits, so indexOf lands on the appended value; 12.5% after the
                // six-character prefix spans indices 6 to 11.
                val startIndex = spaceText.indexOf(formattedIncreaseCount)
                val endIndex = startIndex + formattedIncreaseCount.length
                val colorRed = ForegroundColorSpan(Color.parseColor("#E02E24"))
                spannableSpaceText.setSpan(colorRed, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.container.findViewById<TextView>(R.id.personal_commission_card_money_percent).text = spannableSpaceText

                // increaseMarketFee is divided by 100 and shown with up to two decimals. For
                // example, 12345 becomes 123.45 and 1200 becomes 12.
                val increaseMarketFee = DecimalFormat("#.##").format(result.increaseMarketFee / 100.0)
                val feeText = "累计多赚${increaseMarketFee}元"
                val spannableFeeText = SpannableString(feeText)
                val feeStart = feeText.indexOf(increaseMarketFee)
                val feeEnd = feeStart + increaseMarketFee.length
                val feeRed = ForegroundColorSpan(Color.parseColor("#E02E24"))
                spannableFeeText.setSpan(feeRed, feeStart, feeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.container.findViewById<TextView>(R.id.personal_commission_card_money_count).text = spannableFeeText
            }
            3 -> {
                drawer.show()
                // Only the expired-card holder is also given the drawer itself, alongside the
                // container and fragment.
                val holder = ExpiredCardHolder(drawer.container, drawer.fragment, drawer)
                val backgroundImage = "https://static.example/upload/quickapp/ef4ab964-0d7c-4467-a6fe-78e437fb8075.png.slim.png"
                Glide.with(holder.fragment).load(backgroundImage).into(ExpiredCardBackgroundTarget(holder))
                val cardImage = "https://static.example/upload/quickapp/8342f005-7636-4921-87a6-98cc4cb807c4.png.slim.png"
                Glide.with(holder.fragment).load(cardImage).into(holder.cardImage)
                holder.questionMark.setOnClickListener(ExpiredCardRulesClickListener(holder, result))
                holder.closeButton.setOnClickListener(ExpiredCardDismissClickListener(holder))
                // The rate and fee lines here repeat the formatting and red spans used for status
                // 2. No remaining-days subtitle is written.
                val formattedIncreaseRate = DecimalFormat("#.#%").format(result.increaseRate / 1000.0)
                val spaceText = "收益最高提升$formattedIncreaseRate"
                val spannableSpaceText = SpannableString(spaceText)
                val startIndex = spaceText.indexOf(formattedIncreaseRate)
                val endIndex = startIndex + formattedIncreaseRate.length
                val red = ForegroundColorSpan(Color.parseColor("#E02E24"))
                spannableSpaceText.setSpan(red, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.container.findViewById<TextView>(R.id.personal_commission_card_money_percent).text = spannableSpaceText

                val formattedIncreaseFee = DecimalFormat("#.##").format(result.increaseMarketFee / 100.0)
                val feeText = "累计多赚${formattedIncreaseFee}元"
                val spannableFeeText = SpannableString(feeText)
                val feeStart = feeText.indexOf(formattedIncreaseFee)
                val feeEnd = feeStart + formattedIncreaseFee.length
                val feeRed = ForegroundColorSpan(Color.parseColor("#E02E24"))
                spannableFeeText.setSpan(feeRed, feeStart, feeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.container.findViewById<TextView>(R.id.personal_commission_card_money_count).text = spannableFeeText
            }
            else -> Logger.e("CommissionCardManager", "unsupported status")
        }
    }

    companion object {
        /**
         * Milliseconds in one day (86,400,000), typed Long by the L suffix and used as the divisor
         * for remaining days.
         */
        private const val MILLIS_PER_DAY = 24 * 3600 * 1000L
    }
}
