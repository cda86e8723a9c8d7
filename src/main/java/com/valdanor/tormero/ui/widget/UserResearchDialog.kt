/*
 * Shows a dialog with a gradient-colored title, a remote banner image, a button that routes to a
 * fixed URL, and a five-second countdown that closes the dialog on its own. Every exit reports to
 * the hosting MainActivity through onPair with 8 and then 1 for the jump or 0 for a skip or
 * timeout, then dismisses. The countdown coroutine is kept in countDownJob and cancelled in
 * onDestroyView, so it stops once the view is gone.
 */
package com.valdanor.tormero.ui.widget

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.valdanor.tormero.R
import com.valdanor.tormero.ui.MainActivity
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import app.route.target.RealRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserResearchDialog : DialogFragment() {

    /**
     * Null until onViewCreated runs, in which case the cancel in onDestroyView does nothing.
     */
    private var countDownJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.commonAnimStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_user_research_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countDownJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleView = view.findViewById<TextView>(R.id.tvTitle)
        val paint = titleView.paint
        // This is a vertical gradient from y 0 to 30dp, and CLAMP extends the end colors, so text
        // below 30dp takes the second color.
        val shader = LinearGradient(
            0f,
            0f,
            0f,
            ScreenUtil.dpToPx(30f).toFloat(),
            Color.parseColor("#6E79FF"),
            Color.parseColor("#3C42E0"),
            Shader.TileMode.CLAMP
        )
        paint.setShader(shader)

        view.findViewById<View>(R.id.ivGotoUserResearch).setOnClickListener {
            (this.activity as MainActivity).onPair(8, 1)
            (PlaybackStateCompatApi21.buildRouter("https://survey.example/other/questionnaire?surveyId=75861227881") as RealRouter)
                .go(this.activity)
            dismissAllowingStateLoss()
        }
        val countDownView = view.findViewById<TextView>(R.id.tvCountDown)
        // Counts down from 5 seconds on the main thread, then closes the dialog
        countDownJob = GlobalScope.launch(Dispatchers.Main) {
            countDownView.text = "5s跳过"
            // Trace: the counter shows 5 at the start, then 4, 3, 2, 1 and 0 after each one-second
            // delay, so the timeout fires about 5 seconds after launch.
            for (i in 5 downTo 1) {
                delay(1000)
                countDownView.text = "${i - 1}s跳过"
            }

            (activity as MainActivity).onPair(8, 0)
            dismissAllowingStateLoss()
        }

        // Tapping the counter skips early with the same 8/0 report as the timeout; the dismissal
        // then cancels the pending delay through onDestroyView.
        countDownView.setOnClickListener {
            (this.activity as MainActivity).onPair(8, 0)
            dismissAllowingStateLoss()
        }
        val ivBanner = view.findViewById<ImageView>(R.id.ivBanner)
        Glide.with(this)
            .load("https://cdn.example/upload/quickapp/9c308965-339b-4357-a2b4-868e7fb3f2ea.png.slim.png")
            .into(ivBanner)
    }
}
