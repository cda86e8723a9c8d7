/*
 * Shows the about screen: it lays the content under a transparent status bar, fills in the app
 * version, and reveals an update entry when PersonalFragmentV2.aboutRedPoint is set. Each
 * agreement or record row opens a page through PlaybackStateCompatApi21.buildRouter, using an
 * address read from Configuration. The update row asks the current upgrade info to show its
 * dialog. On back, backToCaptchaPage() and the current fragment can consume the press first;
 * otherwise the keyboard is hidden and the activity finishes.
 */
package com.valdanor.tormero.personal.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.valdanor.app_upgrade.ActivityRef
import com.valdanor.core.config.Configuration
import com.valdanor.tormero.personal.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.pinduoduo.upgrade.UpgradeManager
import com.valdanor.router.annotation.Route
import app.route.target.RealRouter

@Route("personal_about")
class PersonalAboutActivity : BaseActivity() {
    override fun onBackPressed() {
        // The press is consumed and the activity stays open when backToCaptchaPage() returns true
        // or the fragment reports isLoginRequired(). A null fragment counts as false, so the press
        // falls through.
        if (backToCaptchaPage() || this.fragment?.isLoginRequired() == true) {
            return
        }
        // Hide the keyboard before the default back handling finishes the activity, as the back
        // button below also does.
        setKeyboardVisible(false)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.personal_activity_about)
        // The status bar color set below only takes effect once the translucent flag is cleared
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices get just the
        // stable fullscreen layout that draws content behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        PersonalFragmentV2.levelGmvThresholds

        // When the flag is set, the update hint, arrow and clickable row are shown and the
        // latest-version label is hidden; otherwise the layout's own visibility stands.
        if(PersonalFragmentV2.aboutRedPoint) {
            val tvPersonalAboutUpdate = findViewById<TextView>(R.id.tv_personal_about_update)
            tvPersonalAboutUpdate.visibility=View.VISIBLE
            val ivPersonalAboutGoToUpdate = findViewById<ImageView>(R.id.iv_personal_about_go_to_update)
            ivPersonalAboutGoToUpdate.visibility=View.VISIBLE
            val personalAboutGoToUpdate = findViewById<View>(R.id.personal_about_go_to_update)
            personalAboutGoToUpdate.visibility=View.VISIBLE
            val tvPersonalAboutLatestVersion = findViewById<TextView>(R.id.tv_personal_about_latest_version)
            tvPersonalAboutLatestVersion.visibility=View.GONE
        }
        val tvPersonalAboutVersion = findViewById<TextView>(R.id.tv_personal_about_version)
        tvPersonalAboutVersion.text = ImStrings.getFormattedString(R.string.personal_about_version_formatted, AppInfo.getVersionName())
        val personalAboutBack = findViewById<View>(R.id.personal_about_back)
        personalAboutBack.setOnClickListener {
            setKeyboardVisible(false)
            finish()
        }
        // The listener is attached whether or not the row is visible; if upgradeInfo is null, a
        // tap does nothing.
        findViewById<View>(R.id.personal_about_go_to_update).setOnClickListener {
            UpgradeManager.getInstance(CommandCommands.application).upgradeInfo?.showUpgradeDialog(ActivityRef(this), null)
        }

        findViewById<View>(R.id.personal_about_use_agreement).setOnClickListener {
            // The agreement address comes from the config key, with a built-in address passed as
            // the default; the privacy, promoter and record rows below follow the same pattern
            // with their own keys.
            val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration("base.user_protocol_applicable", "https://static.example/kael-static/9e93410f-5796-42cb-b63f-50620249ebf4/index.html"))
            (router as RealRouter).go(this)
        }

        findViewById<View>(R.id.personal_about_privacy_policy).setOnClickListener {
            val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration("base.user_protocol_private", "https://static.example/kael-protocol/eca48dee-2e8c-4a53-a8f3-328c08ea097d/index.html"))
            (router as RealRouter).go(this)
        }

        findViewById<View>(R.id.personal_about_promoter_specifications).setOnClickListener {
            val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration("base.user_protocol_promoter_specifications", "https://static.example/kael-static/8dc241ba-7ac9-46f2-b269-62ce6a5bcd6b/index.html"))
            (router as RealRouter).go(this)
        }

        findViewById<View>(R.id.v_personal_about_icp).setOnClickListener {
            val router = PlaybackStateCompatApi21.buildRouter(Configuration.getInstance().getConfiguration("base.app_icp_url", "https://beian.miit.gov.cn/ "))
            (router as RealRouter).go(this)
        }

        val ivPersonalAboutRecord = findViewById<ImageView>(R.id.iv_personal_about_record)
        val layoutParams = ivPersonalAboutRecord.layoutParams
    }
}
