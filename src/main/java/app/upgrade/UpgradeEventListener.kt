/*
 * Reacts to app upgrade events. When upgrade info is present, it logs the event and sets a shared
 * flag for event types 1 and 2.
 */
package app.upgrade

import app.common.AppFlags
import com.valdanor.app_upgrade.UpgradeMatcher
import com.valdanor.app_upgrade.bean.AppUpgradeInfo
import com.valdanor.core.log.Logger
import com.valdanor.tormero.personal.ui.PersonalFragmentV2

class UpgradeEventListener: UpgradeMatcher {
    override fun matchCondition(
        eventType: Int,
        info: AppUpgradeInfo?,
        extraInfo: MutableMap<String, String>?
    ): Boolean {
        if (info != null) {
            Logger.i("VolantisUIListener", "onAppUpgradeEvent event:%d, version:%s, showType:%s, silence:%s, isManual:%s", eventType, info.version, info.showType, info.silence, info.isManual)
            when (eventType) {
                1 -> {
                    PersonalFragmentV2.aboutRedPoint = true
                }
                2 -> {
                    AppFlags.upgradeEventFlag = true
                }
            }
        }
        // Every call ends here and returns false, whatever the event type or info.
        return false
    }
}
