/*
 * Shows the level a user holds for the current period, using rightsInfo set by the caller before
 * the dialog is shown. A null hasUpgrade closes the dialog. True shows a congratulation heading
 * with its image, and false shows an initial-level heading with the image hidden. Both of those
 * paths then fill in the level text, the period dates and a level image, and attach the button's
 * click listener.
 */
package com.valdanor.tormero.personal.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.personal.dialog.click.PopupNotificationClickListener
import com.valdanor.tormero.network.protocol.personal.QueryPersonalRightsInfoResp
import com.valdanor.tormero.personal.R
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 升级弹框
 */
class PopupNotificationDialog : DialogFragment() {
    /**
     * Must be assigned before onCreate; when it is still null there, the dialog dismisses itself.
     */
    @JvmField
    var rightsInfo: QueryPersonalRightsInfoResp.Result? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
        if (rightsInfo == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.personal_upgrade_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rightsInfo?.let { result ->
            when (result.hasUpgrade) {
                null -> {
                    dismiss()
                    return
                } // 不弹框

                true -> {
                    requireView().findViewById<TextView>(R.id.tvUpgradeText).apply { text = "恭喜升级" } // 升级
                    requireView().findViewById<ImageView>(R.id.ivCongratulation).apply { visibility = View.VISIBLE } // 升级
                    requireView().findViewById<TextView>(R.id.tvCurrentDescription).apply { text = result?.initialText ?: "" }
                }

                false -> { // 等级
                    requireView().findViewById<TextView>(R.id.tvUpgradeText).apply { text = "本周期初始等级" } 
                    requireView().findViewById<ImageView>(R.id.ivCongratulation).apply { visibility = View.GONE } 
                    requireView().findViewById<TextView>(R.id.tvCurrentDescription).apply { text = result?.initialText ?: "" }
                }
            }
            // The level from getRealLevel is formatted into a string resource, so the resource
            // must contain a matching placeholder.
            requireView().findViewById<TextView>(R.id.tvLevelUpText).apply { text = getString(R.string.personal_level_text, result.getRealLevel()) }
            // The start and end of the period go through formatDate, so a zero timestamp shows as
            // today's date.
            requireView().findViewById<TextView>(R.id.tvCurrentPeriod).apply {
                this.text = getString(
                    R.string.personal_current_period,
                    formatDate(result.startTime),
                    formatDate(result.endTime)
                )
            }
            requireView().findViewById<ImageView>(R.id.ivCurrentLevel).apply {
               // Levels above 4 are capped: level 6 becomes 4, while level 3 stays 3. The result
               // is passed to the image's drawable as its level.
               val level = if(result.getRealLevel()>4) 4 else result.getRealLevel()
                this.setImageLevel(level)
            }
            requireView().findViewById<Button>(R.id.btnCurrentLevel)
                .setOnClickListener(PopupNotificationClickListener(this@PopupNotificationDialog))
        }
    }

    /**
     * Uses the pattern yyyy.MM.dd in the device's default locale and time zone, and builds a new
     * formatter on each call. A time of 0 is replaced by the current time.
     */
    fun formatDate(time:Long) : String{
        val time = if(time==0L) System.currentTimeMillis() else time
        val format = SimpleDateFormat("yyyy.MM.dd").format(Date(time))
        return format
    }
}
