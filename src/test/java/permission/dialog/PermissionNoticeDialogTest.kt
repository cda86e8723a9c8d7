package permission.dialog

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.valdanor.tormero.common_widget.dialog.StandardDialog
import com.valdanor.tormero.personal.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionNoticeDialogTest {

    @Test
    fun theNoticeNamesTheMissingPermissionAndItsConfirmOpensTheAppsSettings() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The system's app details page, which the settings navigator opens only where it resolves.
        val details = ActivityInfo().apply {
            packageName = "com.android.settings"
            name = "com.android.settings.AppDetails"
            exported = true
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.settings" }
        }
        shadowOf(activity.packageManager).addOrUpdateActivity(details)
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            ComponentName(details.packageName, details.name),
            IntentFilter("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("package")
            }
        )

        // The string resource passed in becomes the dialog's title.
        PermissionNoticeDialog.showPermissionDialog(activity, activity.supportFragmentManager, R.string.college_video)
        // The dialog is added through a fragment transaction; idling commits it before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("permission_notion_dialog") as StandardDialog
        assertEquals(activity.getString(R.string.college_video), dialog.titleView.text.toString())

        dialog.confirmBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The settings page is looked up in the application's record of started activities.
        val settings = shadowOf(activity.application).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        // The data uri is package: followed by the app's own package name.
        assertEquals(activity.packageName, settings.data!!.schemeSpecificPart)
        // Confirming also dismisses the notice.
        assertNull(activity.supportFragmentManager.findFragmentByTag("permission_notion_dialog"))
    }
}
