package app.startup

import app.callback.StringCallback
import com.valdanor.pinduoduo.upgrade.UpgradeManager

/**
 * pdd id 回调监听，收到 pdd id 后通知升级模块
 */
class PddIdUpgradeListener(private val volantis: UpgradeManager) : StringCallback {

    /**
     * The id value is not read; any delivery clears the force-upgrade flag on the current upgrade
     * info.
     */
    override fun deliver(pddId: String) {
        volantis.upgradeInfo?.setForceUpgrade(false)
    }
}
