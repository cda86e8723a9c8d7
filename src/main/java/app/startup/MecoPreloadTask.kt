package app.startup

import garnolix.core.Meco

/**
 * 预加载 [garnolix.core.Meco] 的任务
 *
 * 在[MainProcessProfile.start]中提交到线程池执行
 */
object MecoPreloadTask : Runnable {

    /**
     * Runs on the reserved Meco thread pool, so preloading happens off the startup thread.
     */
    override fun run() {
        Meco.preload()
    }
}
