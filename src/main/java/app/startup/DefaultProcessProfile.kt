package app.startup

import android.app.Application
import com.valdanor.pinduoduo.appcore.lifecycle.LifecycleTask

/**
 * 默认进程 生命周期管理器，不做任何初始化
 */
class DefaultProcessProfile(application: Application) : LifecycleTask(application) {
    /**
     * Left empty so this process starts no initialisation work.
     */
    override fun start() {
    }

    override fun stop() {
    }
}
