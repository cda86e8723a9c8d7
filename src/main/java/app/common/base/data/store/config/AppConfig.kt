package app.common.base.data.store.config

import com.valdanor.pinduoduo.appcore.app.AppInfo

/**
 * The app's build as the debug page shows it: version, build number, flavour, channel and commit,
 * one per line, as start-up stamped them into [AppInfo].
 */
object AppConfig {
    /**
     * Lets Java call AppConfig.getInfo() without going through INSTANCE.
     */
    @JvmStatic
    fun getInfo(): String {
        // A field that start-up left null prints as the word null in its line.
        val build = AppInfo.buildInfo
        return "versionName:${AppInfo.getVersionName()}\nversionCode:${AppInfo.getVersionCode()}" +
            "\nbuildNumber:${build.buildNumber}\nflavor:${build.buildFlavor}" +
            "\nchannel:${build.appChannel}\ngitRev:${build.gitRev}"
    }
}
