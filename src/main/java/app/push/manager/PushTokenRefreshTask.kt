/*
 * Runnable that binds the push token for the application only when both stored ids are non-blank.
 * PushInitializer posts this shared instance after a token arrives.
 */
package app.push.manager

import app.common.KvStore
import com.valdanor.tormero.push.util.PushTokenUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

/**
 * Token刷新工具类
 */
class PushTokenRefreshTask : Runnable {

    companion object{
        val instance = PushTokenRefreshTask()
    }
    override fun run() {
        if (!KvStore.sDefault.getString("KV_DDJB_PASS_ID", "").isNullOrBlank() &&
            !KvStore.sDefault.getString("KV_DUO_ID", "").isNullOrBlank()
        ) {
          PushTokenUtil.bindPushToken(CommandCommands.application)
        }
    }

}
