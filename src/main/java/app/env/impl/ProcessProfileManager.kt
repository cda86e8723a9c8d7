/*
 * Picks the startup lifecycle task for the current process. obtainProfile builds the
 * process-name-to-profile map on first use, looks up the name of the running process, and returns
 * the matching profile. Any process not in the map gets one shared DefaultProcessProfile.
 */
package app.env.impl

import android.app.Application
import android.app.PddActivityThread
import app.startup.DefaultProcessProfile
import app.startup.MainProcessProfile
import app.startup.TitanProcessProfile
import com.valdanor.core.log.Logger
import com.valdanor.pinduoduo.appcore.lifecycle.LifecycleTask

object ProcessProfileManager {
    var sInitialized = false

    val profileMap: MutableMap<String, LifecycleTask> = HashMap()

    @Volatile
    var sLastProfile: LifecycleTask? = null

    fun collectProcessProfiles(app: Application) {
        Logger.i("App.ProcessProfileManager", "collectProcessProfile")
        val mainProcessProfile = MainProcessProfile(app)
        // Profiles are keyed by their processName, so a later profile with the same name replaces
        // an earlier one.
        profileMap[mainProcessProfile.processName] = mainProcessProfile

        // add new profile at here.
        val titanProcessProfile = TitanProcessProfile(app)
        profileMap[titanProcessProfile.processName] = titanProcessProfile
        // Set after both entries are stored, so later obtainProfile calls skip collecting.
        sInitialized = true
    }

    @Synchronized
    fun obtainProfile(application: Application): LifecycleTask {
        if (!sInitialized) {
            collectProcessProfiles(application)
        }
        val processName = PddActivityThread.currentProcessName()
        var currentProfile: LifecycleTask? = profileMap[processName]
        if (currentProfile == null) {
            // Created once and reused for every unmatched process name.
            if (sLastProfile == null) {
                sLastProfile = DefaultProcessProfile(application)
            }
            currentProfile = sLastProfile
        }
        Logger.i("App.ProcessProfileManager", "obtainProfile(%s)", currentProfile)
        // Both branches leave currentProfile non-null, so the !! does not throw here.
        return currentProfile!!
    }
}
