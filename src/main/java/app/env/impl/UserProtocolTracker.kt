/*
 * Once the user has agreed to the protocol, sends a daily-login event and an app-update event when
 * the first activity comes to the foreground. onCountChanged checks the agreement flag stored in
 * KvStore and requires exactly one activity and one resumed activity. reportDailyAndVersion then
 * runs at most once per process, comparing stored values with today's date and the current version
 * name. Each event is posted to the main thread only after its stored value has been updated.
 */
package app.env.impl

import android.app.Activity
import android.text.TextUtils
import app.common.KvStore
import app.net.report.EventReportTask
import app.thread.ThreadUtils
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.tracker.ActivityTracker
import java.util.Calendar
import java.util.Date

object UserProtocolTracker : ActivityTracker.ActivityListener {
    /**
     * Set before any check, so a second call in the same process returns at once, even if nothing
     * was sent.
     */
    var oneButHasReported = false

    override fun onActivityRemoved(activity: Activity, activityCount: Int, launchedActivityCount: Int) {
    }

    override fun onActivityAdded(activity: Activity, activityCount: Int, launchedActivityCount: Int) {
    }

    override fun onCountChanged(activityCount: Int, resumeCount: Int) {
        if (!KvStore.sDefault.getBoolean("KV_USER_PROTOCOL_AGREE", false)) {
            return
        }
        if (activityCount == 1 && resumeCount == 1) {
            reportDailyAndVersion()
        }
    }

    fun reportDailyAndVersion() {
        if (oneButHasReported) {
            return
        }
        oneButHasReported = true
        val latestDailyReportTime =
            KvStore.sDefault.getLong("KV_LATEST_DAILY_REPORT_TIME", 0)
        val nowTime = System.currentTimeMillis()
        var shouldReport = true
        // With no stored time, which reads as 0, the day check is skipped and the daily event is
        // sent.
        if (latestDailyReportTime > 0 && nowTime > 0) {
            val datePrevious = Date(latestDailyReportTime)
            val calendarPrevious: Calendar = Calendar.getInstance()
            calendarPrevious.setTime(datePrevious)
            val dateNow = Date(nowTime)
            val calendarNow: Calendar = Calendar.getInstance()
            calendarNow.setTime(dateNow)
            // Same calendar day in the default time zone: 23:50 and 00:10 the next day differ in
            // DAY_OF_YEAR, so the event is sent.
            if (calendarPrevious[Calendar.ERA] == calendarNow[Calendar.ERA]
                && calendarPrevious[Calendar.YEAR] == calendarNow[Calendar.YEAR]
                && calendarPrevious[Calendar.DAY_OF_YEAR] == calendarNow[Calendar.DAY_OF_YEAR]
            ) {
                shouldReport = false
            }
        }
        if (shouldReport) {
            Logger.i("MarmotUtils", "trackUserDaily success")
            KvStore.sDefault.putLong("KV_LATEST_DAILY_REPORT_TIME", nowTime)
            ThreadUtils.postToMain(EventReportTask(2, "MSG_DAILY_LOGIN", null))
        }
        val oldVersionName: String? =
            KvStore.sDefault.getString("KV_OLD_APK_VERSION", "")
        val currentVersionName = AppInfo.getVersionName()
        // An empty current version never reports. On first run the stored empty string differs
        // from any real version name, so the update event also fires on a fresh install.
        if (!TextUtils.isEmpty(currentVersionName) && !TextUtils.equals(
                oldVersionName,
                currentVersionName
            )
        ) {
            Logger.i("MarmotUtils", "trackUserUpdate success")
            KvStore.sDefault.putString("KV_OLD_APK_VERSION", currentVersionName)
            ThreadUtils.postToMain(EventReportTask(1, "MSG_UPDATE_VERSION", null))
        }
    }
}
