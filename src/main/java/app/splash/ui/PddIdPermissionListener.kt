/*
 * Singleton permission callback that reports the device pddid with arguments "2" and false the
 * first time a grant arrives. It then stores KV_PDDID_PERMISSION_GRANT, so later grants skip the
 * report.
 */
package app.splash.ui

import app.common.KvStore
import app.obtedor.util.PermissionCallback
import com.valdanor.tormero.base.api.IDeviceService

/**
 * 功能：权限申请结果监听类
 * 1. 用户首次授予权限时，上报一下设备 pddid
 */
object PddIdPermissionListener : PermissionCallback {
    override fun onPermissionResult(requestCode: Int, grant: Boolean, denied: Boolean) {
        if (grant) {
            // 未授予权限时不上报设备信息，且只上报一次
            if (!KvStore.sDefault.getBoolean("KV_PDDID_PERMISSION_GRANT", false)) {
                // 给授予权限的用户上报一下pddid
                IDeviceService.getDeviceService().reportPddId("2", false)
                KvStore.sDefault.putBoolean("KV_PDDID_PERMISSION_GRANT", true)
            }
        }
    }
}
