package com.valdanor.tormero.personal.ui.task_card

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.valdanor.tormero.personal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import personal.taskcard.ui.CountDownListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

class TaskInfoCountDownView : LinearLayout {

    private lateinit var daysView: TextView
    private lateinit var hoursView: TextView
    private lateinit var minutesView: TextView
    private lateinit var secondsView: TextView

    /**
     * Epoch milliseconds. It stays 0 until start is called, so attaching before start shows zeros
     * and calls onFinish at once.
     */
    private var targetTime: Long = 0
    private var countDownListener: CountDownListener? = null
    private var countDownJob: Job? = null

    /**
     * Only constructors taking attributes exist, so the view is meant to be inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        0
    )

    fun start(target: Long, countDownListener: CountDownListener?) {
        this.targetTime = target
        this.countDownListener = countDownListener
        // Cancelling the previous job keeps just one loop writing the texts.
        countDownJob?.cancel()
        countDownJob = GlobalScope.launch(Dispatchers.Main) {
            update()
        }
    }

    // Refreshes the remaining time once per second until the target time is reached.
    private suspend fun update() {
        while (true) {
            val now = System.currentTimeMillis()
            // Clamped at 0, so a past target shows all zeros instead of negative values.
            val diff: Long = max(targetTime - now, 0L)
            val seconds = (diff / 1000) % 60
            val minutes = (diff / 1000 / 60) % 60
            val hours = (diff / 1000 / 60 / 60) % 24
            // Example: diff 90,061,000 ms is 90,061 s, which gives 1 day, hours 25 % 24 = 1,
            // minutes 1501 % 60 = 1 and seconds 1, shown as 1 days and 01:01:01.
            val days = (diff / 1000 / 60 / 60 / 24)
            daysView.text = days.toString()
            // Days are left unpadded, while hours, minutes and seconds get a leading zero below
            // 10, so 5 shows as "05".
            hoursView.text = if (hours >= 10) hours.toString() else "0" + hours
            minutesView.text = if (minutes >= 10) minutes.toString() else "0" + minutes
            secondsView.text = if (seconds >= 10) seconds.toString() else "0" + seconds
            // Ends the loop after one final display of zeros.
            if (diff <= 0) {
                countDownListener?.onFinish()
                return
            } else {
                delay(1000)
                // Runs after the one-second wait but passes the time read before it.
                countDownListener?.onTick(targetTime, now)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes with whatever target and listener start last stored.
        start(targetTime, countDownListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownJob?.cancel()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        daysView = findViewById(R.id.personal_task_card_count_down_days)
        hoursView = findViewById(R.id.personal_task_card_count_down_hours)
        minutesView = findViewById(R.id.personal_task_card_count_down_minutes)
        secondsView = findViewById(R.id.personal_task_card_count_down_seconds)
    }
}
