/*
 * Starts the push channels on a background coroutine so that app startup does not wait on them.
 */
package com.valdanor.tormero.push

import android.content.Context
import app.push.manager.PushInitializer
import com.valdanor.core.log.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun initPush(context: Context?) {
    GlobalScope.launch {
        kotlin.runCatching {
            // A null context makes !! throw, and runCatching catches that along with any other
            // failure and logs it.
            PushInitializer.enablePushChannels(context!!)
        }.onFailure {
            // 推送服务失败不阻塞
            Logger.e("PushManager", "init exception: ${it}")
        }
    }
}
