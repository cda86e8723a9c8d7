package app.startup

import android.app.Application
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.text.TextUtils
import app.common.KvStore
import app.env.impl.AppEnvConfig
import app.env.impl.SignatureRequestInterceptor
import app.upgrade.UpgradeEventListener
import app.download.iris.IrisDownloadService
import app.iris.util.DownloadManager
import com.valdanor.app_upgrade.AppUpgradeImpl
import com.valdanor.core.log.Logger
import com.valdanor.tormero.app.meco.JinBaoVitaProvider
import com.valdanor.tormero.app.process.reportDeviceInfo
import com.valdanor.tormero.app.meco.MecoApiProviderImpl
import com.valdanor.tormero.app.meco.MecoConfigDelegateImpl
import com.valdanor.tormero.app.meco.MecoLoggerImpl
import com.valdanor.tormero.app.meco.MecoReporterImpl
import com.valdanor.tormero.app.meco.MecoVitaWrapper
import com.valdanor.tormero.base.api.IDeviceService
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.secure.SecurelibMMKV
import com.valdanor.tormero.services.usermanager.IUserManagerService
import com.valdanor.tormero.web.widget.CustomWebView
import com.valdanor.pinduoduo.OaidIdentifier
import com.valdanor.pinduoduo.arch.vita.VitaManager
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.common.upload.task.GalerieService
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.appcore.lifecycle.LifecycleTask
import com.valdanor.pinduoduo.http.client.QuickCallBizLogic
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate
import com.valdanor.pinduoduo.threadpool.ThreadBiz
import com.valdanor.pinduoduo.upgrade.UpgradeManager
import com.valdanor.pinduoduo.upgrade.UpgradeState
import app.common.AppFlags
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import garnolix.core.Meco
import app.clipboard.ClipboardWatcher

/**
 * 主进程 生命周期管理器、数据初始化器
 */
class MainProcessProfile(application: Application) : LifecycleTask(application) {

    override fun start() {
        application.let {
            // 初始化 Oaid
            OaidIdentifier.getInstance().init(it)

            // Vita and Meco failures are caught and logged so the rest of startup still runs.
            try {
                // 初始化 VitaManager 业务目录
                VitaManager.setVitaProviderClass(JinBaoVitaProvider::class.java)
                // 初始化 Meco
                Meco.init(application,
                          MecoVitaWrapper.getInstance().mecoComponentProvider,
                          MecoApiProviderImpl(),
                          MecoLoggerImpl(),
                          MecoReporterImpl(),
                          MecoConfigDelegateImpl())
                // The return value is ignored; preload is queued right after init regardless.
                Meco.isCoreInitFinish()
                ThreadPoolDelegate.getInstance().executeReserved(
                    ThreadBiz.Meco,
                    "MainProcessProfile#mecoPreload",
                    MecoPreloadTask
                )
            } catch (e: Throwable) {
                Logger.e("MainProcessProfile",
                         "initMecoCore error",
                         e)
            }
            val defaultStore = KvStore.sDefault
            // The WebView user agent is built only when no user agent has been stored yet, so this
            // cost is paid once.
            if (TextUtils.isEmpty(defaultStore.getString("KV_USER_AGENT",
                                                         ""))) {
                val mContext = CommandCommands.application
                // The view's own set-up stores the native agent and builds the app's on it.
                val mWebview = CustomWebView(mContext)
                val settings = mWebview.settings
                Logger.i("MainProcessProfile",
                         "preInitUA " + settings.userAgentString)
            }

            // 初始化 QuickCallBizLogic
            QuickCallBizLogic.getInstance()
                .setIquickCallBizDelegate(SignatureRequestInterceptor())

            // 初始化 GalerieService
            GalerieService.getInstance()
                .setGalerieInnerImpl(AppEnvConfig())

            // 初始化 Iris
            DownloadManager.strategy = ApplicationContextProvider()
            // The strategy is assigned before the caller manager class, so a download context is
            // available from the first use.
            IrisDownloadService.getInstance().callerManagerClass = DownloadManager::class.java

            // Reads the clipboard each time the app comes to the front (main process only)
            AppLifecycleManager.instance.addListener(ClipboardWatcher())

            // 初始化 UpdateApi
            val upgradeManager = UpgradeManager.getInstance(CommandCommands.application)
            val upgradeState = UpgradeState(
                AppUpgradeImpl.getInstance(CommandCommands.application),
                UpgradeEventListener(),
                IntentUriGrantor
            )
            // Upgrade flags are set before init so the manager reads them during init.
            AppFlags.enabled = PlaybackStateCompatApi21.isHtjEnv()
            upgradeManager.init(upgradeState)

            // Version code and name go to the upgrade report as build_no and version; the report
            // is skipped when upgradeInfo is null.
            val extra = hashMapOf<String, Any>()
            extra["build_no"] = AppInfo.getVersionCode()
            extra["version"] = AppInfo.getVersionName()
            upgradeManager.upgradeInfo?.reportExtra(extra)

            AppLifecycleManager.instance
                .addAdapters(AppForegroundListener())
            // Without a stored id, force-upgrade is cleared once the id arrives; with one, it is
            // cleared now.
            if ((KvStore.sDefault
                    .getString("KV_PDD_ID",
                               ""))
                    .isNullOrEmpty()) {
                IDeviceService.getDeviceService()
                    .addPddIdListener(PddIdUpgradeListener(upgradeManager))
            } else {
                upgradeManager.upgradeInfo?.setForceUpgrade(false)
            }

            val lUserManagerService = IUserManagerService.getService()
            lUserManagerService.decideRefreshToken()
            val sp = IDeviceService.getDeviceService()
            val isOaidEmpty = TextUtils.isEmpty(SecurelibMMKV.getOaid())
            // Device info is reported in the background only when an OAID is present; the id
            // report below always runs and carries whether it was empty.
            if (!isOaidEmpty) {
                GlobalScope.launch(block = reportDeviceInfo())
            }

            // The id report must come before reportExtraData, which expects the ids to have been
            // sent.
            sp.reportPddId("1",
                           isOaidEmpty)
            // 传完id再传其他
            sp.reportExtraData()
        }
    }

    override fun stop() {
    }

    /**
     * Delegates to the application's package name.
     */
    val packageName: String
        get() {
            application.run {
                return packageName
            }
        }

}
