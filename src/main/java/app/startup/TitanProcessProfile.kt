package app.startup

import android.app.Application
import com.valdanor.core.log.Logger
import com.valdanor.tormero.base.process.AppProcess
import com.valdanor.pinduoduo.appcore.lifecycle.LifecycleTask

/**
 * Lifecycle task for the Titan process; start only logs.
 */
class TitanProcessProfile(application: Application) : LifecycleTask(application) {

    override fun start() {
        Logger.i("TitanProcessProfile",
                 "onCreate")
    }

    override fun stop() {
    }


    /**
     * Name of the Titan process: the package name followed by the TITAN suffix.
     */
    override fun getProcessName(): String {
        application.run {
            return packageName + AppProcess.TITAN.nameSuffix
        }
    }

}
