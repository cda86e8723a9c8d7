/*
 * Binds a task card row in a RecyclerView from a mission card response. It chooses between a
 * not-yet-won layout and an active-card layout, and varies titles, subtitles and buttons by the
 * source value: 1 or 2, while any other value throws. bind hides the row when there is no card or
 * when a closed mission has nothing to show. Otherwise it logs an impression and wires click
 * listeners that route back into the static jumpToMission and showRuleDialog. bindAvatars fills up
 * to three avatar slots from a user-info Resource. bind (when it shows the card) and both static
 * handlers cast the fragment's activity to PageInfoProvider for the event's page ids.
 */
package personal.taskcard.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.config.UrlConfigDelegate
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import com.bumptech.glide.Glide
import com.valdanor.tormero.common_widget.dialog.LargeTextDialog
import com.valdanor.tormero.network.protocol.personal.TaskCardInfoResp
import com.valdanor.tormero.network.protocol.personal.TaskCardUserInfoResp
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.personal.ui.task_card.BindNoCardUiCoroutine
import com.valdanor.tormero.personal.ui.task_card.TaskCardJumpHelper
import com.valdanor.tormero.personal.ui.task_card.TaskInfoCountDownView
import impr.PageInfoProvider
import com.valdanor.tormero.ui_controller.fragment.BaseFragment
import com.valdanor.pinduoduo.event.EventBuilder
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.text.DecimalFormat

/**
 * Only source values 1 and 2 are handled by bind and buildTitle; any other value reaches an
 * IllegalArgumentException as soon as a card is shown.
 */
class TaskCardViewHolder(
    itemView: View,
    val fragment: BaseFragment,
    val source: Int
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Views are looked up once at construction, and the fields are non-null, so a layout missing
     * any of these ids fails when the holder is created.
     */
    val questionMarkView: View =
        itemView.findViewById(R.id.personal_task_card_question_mark)
    val countDownView: TaskInfoCountDownView =
        itemView.findViewById(R.id.personal_task_card_count_down)
    val bottomTitle: TextView = itemView.findViewById(R.id.personal_task_card_bottom_title)

    val bottomSubTitle: TextView =
        itemView.findViewById(R.id.personal_task_card_bottom_sub_title)
    val leftIcon: ImageView = itemView.findViewById(R.id.personal_task_card_left_icon)
    val viewButton: View = itemView.findViewById(R.id.personal_task_card_view_btn)
    val avatarsView: View = itemView.findViewById(R.id.personal_task_card_avatars)

    val inactiveViewButton: View =
        itemView.findViewById(R.id.personal_task_card_home_inactive_view_btn)
    val bottomHolder: ImageView =
        itemView.findViewById(R.id.personal_task_card_bottom_holder)

    /**
     * Cached avatar result; when it is non-null, bind renders it directly instead of launching
     * BindNoCardUiCoroutine.
     */
    var userInfoResult: Resource<TaskCardUserInfoResp>? = null

    companion object {
        /**
         * Static so the click listener classes can share it; the fragment's activity must
         * implement PageInfoProvider.
         */
        @JvmStatic
        fun jumpToMission(holder: TaskCardViewHolder) {
            // If the fragment is detached or its activity lacks PageInfoProvider, this cast throws
            // before anything is logged.
            val iTrack = holder.fragment.activity as PageInfoProvider
            val pageSn = iTrack.pageSn
            val pageId = iTrack.pageId
            EventBuilder().run {
                params["op"] = "click"
                append("page_id", pageId)
                append("page_sn", pageSn)
                pageElSn(4960044)
                send()
            }
            // The path is concatenated with no separator, so getGatewayIps() must supply the
            // trailing slash for the URL to be well formed.
            val jumpUrl = UrlConfigDelegate.getGatewayIps() + "mobile/mission.html?full_screen=true"
            // The click event above is always sent before the jump is attempted.
            TaskCardJumpHelper.jump(holder.fragment, jumpUrl)
        }

        @JvmStatic
        fun showRuleDialog(holder: TaskCardViewHolder) {
            val context = holder.fragment.activity as PageInfoProvider
            val pageSn = context.pageSn
            val pageId = context.pageId
            EventBuilder().run {
                params["op"] = "click"
                append("page_id", pageId)
                append("page_sn", pageSn)
                pageElSn(4960045)
                send()
            }
            // The rule text comes from a string resource and is handed over as fragment arguments
            // under the keys title and content.
            val ruleDialog = LargeTextDialog()
            val bundle = Bundle()
            bundle.putString("title", "活动规则")
            bundle.putString(
                "content",
                holder.fragment.resources.getString(R.string.personal_task_card_rule_content)
            )
            ruleDialog.arguments = bundle
            // Shown through the fragment's child manager under a fixed tag, so the dialog is tied
            // to the fragment rather than to the activity.
            ruleDialog.show(holder.fragment.childFragmentManager, "task_card_rule_dialog")
        }

    }

    @SuppressLint("GlideUsage")
    fun bindAvatars(resource: Resource<TaskCardUserInfoResp>?) {
        // A null resource means no user info is available; the avatar strip is hidden.
        if (resource == null) {
            avatarsView.visibility = View.GONE
            return
        }
        when (resource.status) {
            Status.SUCCESS -> {
                val result = resource.data?.result
                // A null avatar list counts as size 0, so a missing list and an empty list both
                // hide the strip.
                if (result == null || (result.avatars?.size ?: 0) <= 0) {
                    avatarsView.visibility = View.GONE
                    return
                }

                val totalCntStr = "${result.totalCnt}人已涨佣"
                avatarsView.findViewById<TextView>(R.id.personal_task_card_user_count).text =
                    totalCntStr

                // Safe here because the check above already returned for a null or empty list.
                val avatars = result.avatars!!
                val avatarsIdList = intArrayOf(
                    R.id.personal_task_card_avatar_1,
                    R.id.personal_task_card_avatar_2,
                    R.id.personal_task_card_avatar_3
                )
                // Slots fill in order. For example, with two avatars slots 1 and 2 load images and
                // slot 3 is hidden; any avatars beyond the third are ignored.
                var index = 0
                avatarsIdList.forEach { id ->
                    val iv = avatarsView.findViewById<ImageView>(id)
                    if (index < avatars.size) {
                        iv.visibility = View.VISIBLE
                        Glide.with(fragment)
                            .load(avatars[index])
                            .into(iv)
                    } else {
                        iv.visibility = View.GONE
                    }
                    ++index
                }
                // The strip becomes visible only after every slot has been set.
                avatarsView.visibility = View.VISIBLE

            }
            else -> {
                // Any status other than SUCCESS hides the strip.
                avatarsView.visibility = View.GONE
            }
        }
    }

    fun bind(result: TaskCardInfoResp.Result?) {
        val missionCard = result?.missionCard
        // Hidden without a card, or when the mission is closed and there is nothing left to show for this source
        if (missionCard == null || ((source == 1 || missionCard.cardType == null) && missionCard.missionClosed)) {
            // The height is forced to 0 as well as GONE, and is restored to WRAP_CONTENT below,
            // because recycled holders keep the previous row's layout params.
            itemView.visibility = View.GONE
            itemView.layoutParams.height = 0
            return
        }
        val context = fragment.activity as PageInfoProvider
        val pageSn = context.pageSn
        val pageId = context.pageId
        // An impression is sent on every bind that shows the card, so rebinding the same row logs
        // it again.
        EventBuilder().run {
            params["op"] = "impr"
            append("page_id", pageId)
            append("page_sn", pageSn)
            pageElSn(4959773)
            send()
        }
        itemView.visibility = View.VISIBLE
        itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Card type 0: no commission card won yet
        if ((missionCard.cardType ?: 0) == 0) {
            // This default icon is also the fallback for unmapped rates in the active branch.
            val imageUrl =
                "https://promotion.pddpic.com/upload/quickapp/f7bf2c81-ecbe-49a4-9780-6446d724f6c1.png.slim.png"
            // Source 1 swaps in the inactive background and the animated inactive button; source 2
            // keeps the regular viewButton.
            if (source == 1) {
                bottomHolder.setImageResource(R.drawable.personal_task_card_home_inactive_bottom_bg)
                viewButton.visibility = View.GONE
                inactiveViewButton.visibility = View.VISIBLE

                inactiveViewButton.startAnimation(
                    AnimationUtils.loadAnimation(
                        fragment.activity,
                        R.anim.personal_task_card_view_btn_scale_anim
                    )
                )
                // A jump listener is attached only while the mission is open; a closed mission
                // attaches none here.
                if (!missionCard.missionClosed) {
                    inactiveViewButton.setOnClickListener(TaskCardInactiveJumpClickListener(this))
                }

            } else {
                if (!missionCard.missionClosed) {
                    viewButton.setOnClickListener(TaskCardButtonJumpClickListener(this))
                }
            }
            // The rule dialog stays reachable even when the mission is closed.
            questionMarkView.setOnClickListener(TaskCardInactiveRuleClickListener(this))
            // notActive = true makes buildTitle use the fixed 12% rate for source 1.
            bottomTitle.text = buildTitle(missionCard, true)
            Glide.with(fragment)
                .load(imageUrl)
                .into(leftIcon)
            bottomSubTitle.visibility = View.GONE
            // The countdown runs to endTime for both card types, and no CountDownListener is
            // passed.
            countDownView.start(missionCard.endTime, null)
            // Cached avatars are rendered immediately; otherwise BindNoCardUiCoroutine runs on the
            // main scope for this holder.
            if (userInfoResult != null) {
                bindAvatars(userInfoResult)
            } else {
                MainScope().launch {
                    BindNoCardUiCoroutine(this@TaskCardViewHolder).run()
                }
            }

        } else {
            // Source 1 restores the regular button and background in case this holder was last
            // bound as a not-yet-won card.
            if (source == 1) {
                viewButton.visibility = View.VISIBLE
                inactiveViewButton.visibility = View.GONE

                bottomHolder.setImageResource(R.drawable.personal_task_card_bottom_bg)
            }
            if (missionCard.missionClosed == false) {
                viewButton.setOnClickListener(TaskCardJumpClickListener(this))
            }

            questionMarkView.setOnClickListener(TaskCardRuleClickListener(this))
            // Rates 3, 6, 7, 11, 12, 14, 18 and 21 each map to their own icon; any other rate
            // falls back to the default icon.
            val imageUrl = when (missionCard.raiseMarketFeeRate) {
                3 -> "https://promotion.pddpic.com/upload/quickapp/3f7697a7-972a-43cf-86ae-f91f88be1886.png.slim.png"
                6 -> "https://promotion.pddpic.com/upload/quickapp/798d434c-004e-42b5-8545-ab4b2e4840c3.png.slim.png"
                7 -> "https://promotion.pddpic.com/upload/quickapp/0b3d1f88-7ae0-4442-8824-89ff42ad5503.png.slim.png"
                11 -> "https://promotion.pddpic.com/upload/quickapp/88ab4815-0c47-4ca4-98c2-482fbd20c945.png.slim.png"
                12 -> "https://promotion.pddpic.com/upload/quickapp/b3d78716-0044-4602-bb76-a010ce139aad.png.slim.png"
                14 -> "https://promotion.pddpic.com/upload/quickapp/41409747-b64a-44af-8355-e8ec683da2df.png.slim.png"
                18 -> "https://promotion.pddpic.com/upload/quickapp/b86b79dd-0b23-4b67-97cb-568d5be055e3.png.slim.png"
                21 -> "https://promotion.pddpic.com/upload/quickapp/b73ece76-3bc2-4063-a6dc-06ea7fd8b52b.png.slim.png"
                else -> "https://promotion.pddpic.com/upload/quickapp/f7bf2c81-ecbe-49a4-9780-6446d724f6c1.png.slim.png"
            }
            bottomTitle.text = buildTitle(missionCard, false)
            bottomSubTitle.visibility = View.VISIBLE
            bottomSubTitle.visibility = View.VISIBLE
            // Avatars belong only to the not-yet-won layout, so they are hidden here.
            avatarsView.visibility = View.GONE
            bottomSubTitle.text = when (source) {
                // Card types 1 and 2 get one prompt; any other non-zero type gets the generic one.
                1 -> when (missionCard.cardType) {
                    1, 2 -> "继续赢取更高等级涨佣卡"
                    else -> "继续赢取更多福利"
                }
                2 -> {
                    // raiseMarketFee is divided by 100 and formatted with up to two decimals: 1250
                    // gives 12.5元 and 300 gives 3元.
                    val incrMoney =
                        DecimalFormat("#.##").format(missionCard.raiseMarketFee.toDouble() / 100) + "元"
                    val text = "涨佣订单${missionCard.orderCount}单，多赚$incrMoney"
                    // The red span covers the first occurrence of the amount string in the text.
                    val colorStart = text.indexOf(incrMoney)
                    val colorEnd = colorStart + incrMoney.length
                    val textCS = SpannableString(text)
                    textCS.setSpan(
                        ForegroundColorSpan(Color.parseColor("#EA3A34")),
                        colorStart,
                        colorEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textCS
                }
                else -> throw IllegalArgumentException("unknown source $source")
            }

            Glide.with(fragment)
                .load(imageUrl)
                .into(leftIcon)
            countDownView.start(missionCard.endTime, null)
        }
    }

    fun buildTitle(
        missionCard: TaskCardInfoResp.MissionCard,
        notActive: Boolean
    ): CharSequence {
        // Source 1 returns a SpannableString with the rate in red, source 2 returns plain text,
        // and any other source throws.
        return when (source) {
            1 -> {
                // Example: an active card with rate 6 yields text ending in 6%, and that 6% is the
                // part colored red.
                val rateStr = if (notActive) "12%" else "${missionCard.raiseMarketFeeRate}%"
                val text = StringBuilder().apply {
                    if (notActive) {
                        append("限时领高佣 ")
                        append("最高涨佣")
                    } else {
                        append("当前佣金已提升")
                    }
                    append(rateStr)
                }.toString()
                // indexOf takes the first match; neither prefix contains a percent sign, so the
                // match always lands on the appended rate.
                val colorStart = text.indexOf(rateStr)
                val colorEnd = colorStart + rateStr.length
                val textCS = SpannableString(text)
                textCS.setSpan(
                    ForegroundColorSpan(Color.parseColor("#EA3A34")),
                    colorStart,
                    colorEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                textCS
            }
            2 -> {
                if (notActive) "多币涨佣活动进行中" else "涨佣卡生效中"
            }
            else -> throw IllegalArgumentException("unknown source $source")
        }
    }

}
