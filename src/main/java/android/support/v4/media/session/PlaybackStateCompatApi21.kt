/*
 * Gathers app-wide static helpers in one object: URL and router-parameter handling, page
 * navigation through the router, media-store and file-provider glue, touch-driven scroll checks
 * over view trees, exception-to-error-code mapping, protobuf text dumping by reflection, vector
 * path parsing, push-message dispatch, upgrade reporting and app start-up. Most helpers are
 * independent and stateless. The state they share is xlogDir, which initPLog writes and initXlog
 * reads, plus values kept in KvStore such as pop times and environment flags. initSdk installs the
 * services in a fixed order, calls initPLog before initXlog, and finally posts the runnable b,
 * which binds the push service and starts the Titan network stack. The scroll checks recurse
 * through hitTestChild, and mapExceptionToCode and resolveErrorCode call each other along an
 * exception's cause chain.
 */
package android.support.v4.media.session

import calnetec.core.exception.DownloadSecurityException
import calnetec.core.exception.FileBusyAfterRunException
import calnetec.core.exception.InterruptException
import calnetec.core.exception.NetworkPolicyException
import calnetec.core.exception.PreAllocateException
import calnetec.core.exception.ResumeFailedException
import calnetec.core.exception.RetryException
import android.app.Activity
import android.app.PddActivityThread
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteFullException
import android.graphics.PointF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.core.graphics.PathParser
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.protobuf.ByteString
import com.google.protobuf.GeneratedMessageLite
import com.tencent.mars.xlog.PLog
import com.valdanor.app_upgrade.DownLoadPictureManager
import com.valdanor.app_upgrade.ImageInfoTypeToken
import com.valdanor.app_upgrade.UpgradePrefs
import com.valdanor.app_upgrade.bean.AppUpgradeInfo
import com.valdanor.app_upgrade.http.ReportAction
import com.valdanor.basiccomponent.iris.exception.IrisFileNotFoundException
import com.valdanor.basiccomponent.iris.exception.IrisTimeoutException
import com.valdanor.basiccomponent.iris.exception.IrisUserCancel
import com.valdanor.basiccomponent.iris.exception.IrisVerifyFailedException
import com.valdanor.core.ab.AbTest
import com.valdanor.core.config.Configuration
import com.valdanor.core.log.Logger
import com.valdanor.core.track.ITracker
import com.valdanor.tormero.easy_router.oldtable.RouterConfig
import com.valdanor.ddjinbao.network.R
import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.report.crashlytics.PDDCrashHandler
import com.valdanor.tormero.secure.SecurelibMMKV
import com.valdanor.pinduoduo.apm.common.thread.PapmThreadPool
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.appcore.debug.DebugHelper
import com.valdanor.pinduoduo.arch.foundation.Foundation
import com.valdanor.pinduoduo.arch.quickcall.QuickCall
import com.valdanor.pinduoduo.commandcenter.CommandCenter
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.network.quickcall.FileDownloadCallback
import com.valdanor.pinduoduo.papm.core.PapmCore
import com.valdanor.pinduoduo.papm.core.InitTask
import com.valdanor.pinduoduo.papm.util.CommonUtil
import com.valdanor.pinduoduo.crash.plugin.PluginInitTask
import com.valdanor.pinduoduo.crash.plugin.CrashPluginHelper
import com.valdanor.pinduoduo.crash.plugin.JavaCrashHandler
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.pinduoduo.deviceinfo.AppGlobals
import com.valdanor.pinduoduo.deviceinfo.DeviceInfoSettings
import com.valdanor.pinduoduo.support.LogDelegate
import com.valdanor.pinduoduo.secure.delegate.ConfigDelegate
import com.valdanor.pinduoduo.secure.delegate.ReportDelegate
import com.valdanor.pinduoduo.upgrade.digest.Md5Utils
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi
import com.valdanor.pinduoduo.threadpool.HandlerBuilder
import com.valdanor.pinduoduo.threadpool.ThreadBiz
import app.shell.LoggerShell
import com.valdanor.pinduoduo.xlog.XlogHostManager
import com.valdanor.pinduoduo.xlog.XlogUpload
import com.valdanor.pinduoduo.xlog.XlogUploadCommandListener
import com.valdanor.pinduoduo.xlog.upload.UploadIdentity
import com.valdanor.pinduoduo.xlog.upload.UploadContext
import com.valdanor.router.Router
import com.valdanor.router.risk.RiskUrlInterceptManager
import app.bridge.RiskUrlHostImpl
import com.google.protobuf.MessageLite
import app.soloader.DefaultSoLoader
import app.soloader.SoLoader
import app.iris.util.DownloadManager
import app.bridge.LoggerImpl
import app.bridge.MetricsProvider
import app.bridge.UserInfoProvider
import com.valdanor.pinduoduo.report.PmmReporter
import config.remote.RemoteConfigProxy
import app.common.KvStore
import app.goods.callback.GoodsClickCallback
import app.resource.Resource
import app.crash.util.DeviceInfoProvider
import tormero.router.api.RouterRequestBuilder
import tormero.router.api.IRouter
import app.route.target.RealRouter
import app.route.props.ForwardProps
import app.infra.LogBridge
import app.home.common.listener.ItemActionListener
import app.obtedor.util.PapmUtils
import cc.dorteza.ipcinvoker.log.IpcLogger
import retrofit2.Response
import xcrash.FileManager
import xcrash.NativeHandler
import xcrash.XCrash
import com.valdanor.basiccomponent.titan.Titan
import com.valdanor.basiccomponent.titan.aidl.HeartBeatConfig
import com.valdanor.basiccomponent.titan.aidl.TitanNetworkConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.HostNetConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StBannerConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StGslbConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StHttpDnsConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig
import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaTTLInfo
import com.valdanor.tormero.base.service.PushProcessService
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.tormero.services.usermanager.IUserManagerService
import app.push.PushServiceConnection
import app.network.config.UrlConfigDelegate
import titan.config.AppStateListener
import titan.config.TitanAppDelegate
import titan.config.TitanReporter
import titan.config.TokenStatusListener
import java.io.BufferedReader
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.ConnectException
import java.net.HttpRetryException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URLDecoder
import java.net.UnknownServiceException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.Arrays
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Objects
import java.util.TreeSet
import java.util.concurrent.TimeoutException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.internal.connection.RouteException
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException
import org.json.JSONException
import org.json.JSONObject

/**
 * Every member is exposed to Java as a static through JvmStatic or JvmField, so Java callers reach
 * it on PlaybackStateCompatApi21 directly. The RequiresApi annotation makes lint flag calls from
 * code that may run below API 21.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
object PlaybackStateCompatApi21 {
    @JvmField
    var startTimeMillis: Long = 0
    @JvmField
    var endTimeMillis: Long = 0
    @JvmField
    var lastCheckTime: Long = 0
    @JvmField
    var lastPopTime: Long = 0
    @JvmField
    var appVersion: String? = null
    /**
     * Absolute path of the xlog folder. It stays null until initPLog runs, and initXlog copies it
     * into XlogUpload.fileDir, so initXlog must come after initPLog.
     */
    @JvmField
    var xlogDir: String? = null

    @JvmStatic
    fun stripUriQuery(url: String): String {
        val parse = Uri.parse(url)
        val build = Uri.Builder()
            .scheme(parse.scheme)
            .encodedAuthority(parse.encodedAuthority)
            .encodedPath(parse.encodedPath)
            .build()
        return build?.toString() ?: url
    }

    /**
     * Returns a copy of uri with the three router-control parameters removed and every other
     * parameter kept.
     */
    @JvmStatic
    fun stripRouterParams(uri: Uri): Uri {
        val queryParameterNames = uri.queryParameterNames
        // query("") empties the query so that the kept parameters can be appended afresh onto the
        // builder.
        val buildUpon = uri.buildUpon().query("")
        // queryParameterNames is a set and getQueryParameter returns only the first value, so
        // repeated names collapse: "a=1&a=2&pdd_router_common_param_min_version=5" becomes "a=1".
        for (name in queryParameterNames) {
            if ("pdd_router_common_param_error_page" != name && "pdd_router_common_param_min_version" != name && "pdd_router_common_param_notshow_same_page" != name) {
                val queryParameter = uri.getQueryParameter(name)
                if (queryParameter != null) {
                    buildUpon.appendQueryParameter(name, queryParameter)
                }
            }
        }
        return buildUpon.build()
    }

    /**
     * Returns "" for null; otherwise it returns text such as "exceptionType:IOException
     * exceptionStr:null" when the message is null. The catch turns any failure while reading the
     * throwable into "".
     */
    @JvmStatic
    fun describeException(th: Throwable?): String {
        return if (th == null) "" else try {
            "exceptionType:" + th.javaClass.simpleName + " exceptionStr:" + th.message
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * Returns the URL wrapped inside the app's own open-link deep link. It returns null when the
     * input is null, when the input is not that exact scheme, host and path, or when slicing
     * fails.
     */
    @JvmStatic
    fun extractOpenUrl(url: String?): String? {
        var result: String? = null
        if (url == null) {
            Logger.i("OpenURLUtil", "extractOpenUrl url = null")
            return null
        }
        val parse = Uri.parse(url)
        val scheme = parse.scheme
        val host = parse.host
        val path = parse.path
        if ("pddddjb" == scheme
            && "openlink.example" == host
            && "/open" == path
        ) {
            // The slice starts right after the fixed prefix by character count, so the wrapped URL
            // must be the first query parameter. If another parameter comes first, the result
            // begins with that parameter's text.
            try {
                // the wrapped url follows the deep link's fixed prefix
                val start = "pddddjb://openlink.example/open?url=".length
                result = if (DebugHelper.isDebug()) {
                    URLDecoder.decode(url.substring(start), "utf-8")
                } else {
                    url.substring(start)
                }
            } catch (e: Exception) {
                Logger.e("OpenURLUtil", "extractOpenUrl: ", Log.getStackTraceString(e))
            }
        }
        return result
    }

    /**
     * Sniffs the image type from the stream's first bytes and returns "" when it cannot tell. The
     * stream is always closed here, so callers must not read from it afterwards.
     */
    @JvmStatic
    fun detectMimeType(inputStream: InputStream): String {
        var hexString: String? = null
        val elapsedRealtime = SystemClock.elapsedRealtime()
        var header: ByteArray? = ByteArray(8)
        var readFailed = false
        try {
            // A short read leaves the trailing header bytes at zero. At most the first four bytes
            // matter for the checks below.
            inputStream.read(header)
        } catch (e: IOException) {
            Logger.e("MimeTypeHelper", "getBytes", Log.getStackTraceString(e))
            readFailed = true
        } finally {
            try {
                inputStream.close()
            } catch (closeError: IOException) {
                closeError.printStackTrace()
            }
        }
        // On a read failure the header is dropped, and the method then returns "" below.
        if (readFailed) {
            Logger.i("MimeTypeHelper", "getBytes cost(ms):%s", SystemClock.elapsedRealtime() - elapsedRealtime)
            header = null
        }
        if (header != null) {
            val hexStart = SystemClock.elapsedRealtime()
            val sb = StringBuilder()
            val j = header.size
            for (k in 0 until j) {
                // "%02x" on a Byte prints it as unsigned two-digit hex, so 0xFF becomes "ff"
                // rather than a negative value.
                sb.append(String.format("%02x", header[k]))
            }
            Logger.i("MimeTypeHelper", "byte2Hex cost(ms):%s", SystemClock.elapsedRealtime() - hexStart)
            hexString = sb.toString()
        }
        val hex = hexString ?: return ""
        // These compare hex prefixes of the standard file signatures: two bytes for JPEG and BMP,
        // four bytes for PNG and GIF. Any other header yields "".
        if (hex.startsWith("ffd8")) {
            return "image/jpeg"
        }
        if (hex.startsWith("89504e47")) {
            return "image/png"
        }
        return if (hex.startsWith("47494638")) {
            "image/gif"
        } else if (hex.startsWith("424d")) {
            "image/bmp"
        } else ""
    }

    /**
     * Formats d with at most two decimals and no trailing zeros: 3.0 gives "3", 2.5 gives "2.5"
     * and 1.234 gives "1.23".
     */
    @JvmStatic
    fun formatNumber(d: Double): String {
        return try {
            // Rounding to two decimals happens first, so 2.999 formats as "3.00", parses back to
            // 3.0 and ends up as "3".
            val format = String.format("%.2f", d)
            val parseDouble = java.lang.Double.parseDouble(format)
            // Whole values print through toInt, which clamps anything outside the Int range to
            // Int.MIN_VALUE or Int.MAX_VALUE.
            if (CommandCommands.floor(parseDouble) - parseDouble == 0.0) {
                parseDouble.toInt().toString()
            } else {
                // Multiplying by ten tests for a single significant decimal. 2.5 gives 25.0, which
                // is whole, so one decimal is printed; 1.23 gives 12.3, which is not, so two
                // decimals are printed.
                val doubleValue = 10 * parseDouble
                if (CommandCommands.floor(doubleValue) - doubleValue == 0.0) {
                    String.format("%.1f", parseDouble)
                } else {
                    String.format("%.2f", parseDouble)
                }
            }
        } catch (e: Exception) {
            Logger.e("homeHolder", "getNumberFormat", Log.getStackTraceString(e))
            String.format("%.2f", d)
        }
    }

    /**
     * Resolves a content uri to a file path through its "_data" column, and returns "" for an
     * invalid context. The query must give a cursor with at least one row: a null cursor, a
     * missing column or an empty result throws to the caller, as the Throws annotation declares.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun getPathFromUri(uri: Uri, context: Context?): String {
        if (!CommandCommands.isContextValid(context)) {
            return ""
        }
        val contentResolver = context!!.contentResolver
        val query = contentResolver.query(
            uri,
            arrayOf("_data"),
            null,
            null,
            null
        )
        val columnIndexOrThrow = query!!.getColumnIndexOrThrow("_data")
        query.moveToFirst()
        val string = query.getString(columnIndexOrThrow)
        query.close()
        return string
    }

    @JvmStatic
    fun getHost(url: String?): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        return try {
            val parse = Uri.parse(url)
            if (parse == null) {
                Logger.e("UrlUtils", "url:%s parse null", url)
                return ""
            }
            parse.host ?: ""
        } catch (e: Exception) {
            Logger.e("Cdn.UrlUtil", "url:%s parse exception:%s", url, e.toString())
            ""
        }
    }

    /**
     * Any exception raised while reading the extra is logged and turned into null, so callers see
     * a missing value instead of a crash.
     */
    @JvmStatic
    fun getStringExtraSafe(intent: Intent, name: String?): String? {
        return try {
            intent.getStringExtra(name)
        } catch (e: Exception) {
            Logger.e("common.IntentUtils", "getStringExtra exception:%s", e)
            null
        }
    }

    /**
     * On API 24 and above, FileProvider builds a content uri under the authority packageName +
     * ".fileprovider". The manifest must therefore declare a provider with that authority covering
     * the file's folder, or getUriForFile throws. Older versions return a plain file uri.
     */
    @JvmStatic
    fun getUriForFile(context: Context, file: File): Uri {
        Logger.w("PDDFileProviderCompa", "getUriForFile file = $file")
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.w("PDDFileProviderCompa", "getUriForFile file 24  = ")
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Logger.w("PDDFileProviderCompa", "getUriForFile file  <  24  = ")
            Uri.fromFile(file)
        }
    }

    /**
     * Configures the log uploader in three parts: the identity supplies two host names, the upload
     * context supplies the process tag, ids and token from KvStore, and a command listener is
     * registered under "pull_app_log". xlogDir must already be set by initPLog.
     */
    @JvmStatic
    fun initXlog(context: Context) {
        val hostProvider = object : UploadIdentity {
            // In the HTJ environment both values are fixed staging host names. Otherwise they come
            // from XlogHostManager, and requireNonNull on getInstance throws if no manager
            // instance exists.
            override fun getKey(): String {
                return if (isHtjEnv()) {
                    "file.staging.example"
                } else {
                    Objects.requireNonNull(XlogHostManager.getInstance())
                    XlogHostManager.uploadHost
                }
            }

            override fun getSecret(): String {
                return if (isHtjEnv()) {
                    "apm.staging.example"
                } else {
                    Objects.requireNonNull(XlogHostManager.getInstance())
                    XlogHostManager.reportHost
                }
            }
        }

        XlogUpload.UploadInitializer(context, 91, hostProvider)
        XlogUpload.fileDir = xlogDir
        Logger.i("XlogUpload", "init fileDir\uff1a$xlogDir")
        val versionName = AppInfo.getVersionName()
        XlogUpload.appVersion = versionName
        Logger.i("XlogUpload", "init app_version\uff1a$versionName")
        XlogUpload.uploadStrategy = object : UploadContext {
            override fun getProcessName(str: String): String {
                return getProcessLogTag(str)
            }

            override fun currentTimeMillis(): Long {
                return System.currentTimeMillis()
            }

            // The upload context reports foreground unconditionally, whatever the app's real state
            // is.
            override fun isForeground(): Boolean {
                return true
            }

            // Returns "" rather than null when no id is stored.
            override fun getUserId(): String? {
                val string = KvStore.sDefault.getString("KV_DUO_ID", "")
                return string ?: ""
            }

            override fun getDeviceId(): String? {
                return KvStore.sDefault.getString("KV_PDD_ID", "")
            }

            override fun getSessionId(): String? = null

            // The token goes out as a pair named "AccessToken" holding the stored pass id, which
            // is "" when none is stored.
            override fun getToken(): Pair<String, String> {
                return Pair("AccessToken", KvStore.sDefault.getString("KV_DDJB_PASS_ID", ""))
            }
        }
        val commandCenter = CommandCenter.getInstance()
        val listener = XlogUploadCommandListener()
        // The listener list is changed under the CommandCenter's own monitor, so any other code
        // touching that list must lock the same object.
        synchronized(commandCenter) {
            commandCenter.listeners.add(Pair.create("pull_app_log", listener))
        }
        // initialized is set only after every uploader field above is in place.
        XlogUpload.initialized = true
    }

    /**
     * Creates files/xlog if needed, stores its path in xlogDir and initialises PLog for the
     * current process. It returns the process log tag, which initSdk assigns to
     * XlogUpload.processTag.
     */
    @JvmStatic
    fun initPLog(): String {
        val currentProcessName = PddActivityThread.currentProcessName()
        // A null process name becomes "", which getProcessLogTag maps to "jinbao".
        val processName = currentProcessName ?: ""
        val file = File(PddActivityThread.getApplication().filesDir, "xlog")
        if (!file.exists()) {
            file.mkdirs()
        }
        val processLogTag = getProcessLogTag(processName)
        xlogDir = file.absolutePath
        PLog.initWithDefaultPublicKey(
            PddActivityThread.currentApplication(),
            processName,
            DebugHelper.isDebug(),
            0,
            0,
            xlogDir,
            processLogTag,
            DebugHelper.isDebug()
        )
        return processLogTag
    }

    /**
     * "com.x" gives "jinbao" and "com.x:push" gives "jinbao_push". Everything after the first
     * colon is kept, so "a:b:c" gives "jinbao_b:c".
     */
    @JvmStatic
    fun getProcessLogTag(processName: String): String {
        return if (!processName.contains(":")) "jinbao" else "jinbao_" + processName.substring(processName.indexOf(":") + 1)
    }

    /**
     * Returns true when the intent resolves to an exported activity whose required permission, if
     * it has one, this app holds. A null intent or package manager returns false.
     */
    @JvmStatic
    fun canResolveExportedActivity(context: Context, intent: Intent?): Boolean {
        val packageManager = context.packageManager
        if (packageManager == null || intent == null) {
            return false
        }
        val resolveActivityInfo = intent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY)
        // When nothing matches with the default category, a launcher intent still counts if
        // resolveActivity finds any activity; any other intent returns false.
        if (resolveActivityInfo == null) {
            return intent.categories != null && intent.categories.contains("android.intent.category.LAUNCHER")
                    && intent.resolveActivity(packageManager) != null
        }
        val exported = resolveActivityInfo.exported
        if (!exported) {
            Logger.e("common.IntentUtils", "activityInfo.exported = false")
            return false
        }
        val permission = resolveActivityInfo.permission
        // An empty permission means none is required. Only an explicit PERMISSION_DENIED blocks
        // the launch; any other check result passes.
        if (!TextUtils.isEmpty(permission) && SensitiveApi.checkPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
            Logger.e("common.IntentUtils", "Permission Denied,permission =%s", permission)
            return false
        }
        return exported
    }

    /**
     * Opens the router's new-page container from the fragment, so the result returns to that
     * fragment's onActivityResult. The props travel under EXTRA_KEY_PROPS, and a null fragment
     * only logs.
     */
    @JvmStatic
    fun startNewPageForFragmentResult(
        fragment: Fragment?,
        requestCode: Int,
        props: ForwardProps?,
        bundle: Bundle?,
        flags: List<Int>?
    ) {
        var bundle = bundle
        if (fragment == null) {
            Logger.i("UIRouter", "startNewPageActivity\uff1afragment null")
            return
        }
        if (bundle == null) {
            bundle = Bundle()
        }
        Logger.i("UIRouter", "startNewPageActivity")
        // putParcelable writes into the caller's own bundle when one is passed, so that bundle
        // keeps the EXTRA_KEY_PROPS entry afterwards. A null props value is stored as null.
        bundle.putParcelable("EXTRA_KEY_PROPS", props)
        val intent = Router.build(RouterConfig.FragmentType.PDD_NEW_PAGE.tabName)
            .getIntent(fragment)
        intent.putExtras(bundle)
        // Flags are ORed onto the intent in list order; a null list adds none.
        if (flags != null) {
            for (flag in flags) {
                intent.addFlags(flag)
            }
        }
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Performs the same launch as startNewPageForFragmentResult but without a result, and does
     * nothing for a null context.
     */
    @JvmStatic
    fun startNewPage(
        context: Context?,
        props: ForwardProps?,
        bundle: Bundle?,
        flags: List<Int>?
    ) {
        var bundle = bundle
        if (context == null) {
            return
        }
        if (bundle == null) {
            bundle = Bundle()
        }
        bundle.putParcelable("EXTRA_KEY_PROPS", props)
        val intent = Router.build(RouterConfig.FragmentType.PDD_NEW_PAGE.tabName)
            .getIntent(context)
        intent.putExtras(bundle)
        if (flags != null) {
            for (flag in flags) {
                intent.addFlags(flag)
            }
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Launches the new-page container for a result when possible; a null context logs and returns.
     */
    @JvmStatic
    fun startNewPageForResult(
        context: Context?,
        requestCode: Int,
        props: ForwardProps?,
        bundle: Bundle?,
        flags: List<Int>?
    ) {
        if (context == null) {
            Logger.i("UIRouter", "startNewPageActivity(\u5e26requestCode)\uff1acontext\u4e3a\u7a7a,\u76f4\u63a5\u8fd4\u56de")
            return
        }
        var bundle = bundle
        if (bundle == null) {
            bundle = Bundle()
        }
        Logger.i("UIRouter", "startNewPageActivity(\u5e26requestCode) \u8fdb\u5165\u6b63\u5e38\u8def\u5f84")
        bundle.putParcelable("EXTRA_KEY_PROPS", props)
        val intent = Router.build(RouterConfig.FragmentType.PDD_NEW_PAGE.tabName)
            .getIntent(context)
        intent.putExtras(bundle)
        if (flags != null) {
            for (flag in flags) {
                intent.addFlags(flag)
            }
        }
        // Only an Activity can receive a result. Any other context starts the page in a new task,
        // and requestCode is dropped.
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Hides the soft keyboard for the activity's focused view. A context that is not an Activity,
     * or one with no focused view, does nothing, and any failure is logged.
     */
    @JvmStatic
    fun hideSoftKeyboard(context: Context?) {
        if (context != null && context is Activity && context.currentFocus != null) {
            try {
                val currentFocus = context.currentFocus!!
                val inputMethodManager =
                    SensitiveApi.getSystemService(currentFocus.context, "input_method") as InputMethodManager?
                currentFocus.clearFocus()
                inputMethodManager!!.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            } catch (e: Exception) {
                Logger.e("KeyboardUtils", "closeSoftKeyboard", Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Returns a device id string, or "" when nothing is read. An exception is logged, and whatever
     * s holds at that point is returned.
     */
    @JvmStatic
    fun getDeviceId(): String? {
        var s: String? = ""
        val v = CommandCommands.application
        try {
            val sdkInt = Build.VERSION.SDK_INT
            // API 29 and above read the Settings.Secure android_id value through SensitiveApi.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                s = SensitiveApi.getSecureString(v.contentResolver, "android_id")
            } else {
                // On API 23 to 28 without READ_PHONE_STATE, the method returns "" straight away.
                if (sdkInt >= Build.VERSION_CODES.M && SensitiveApi.checkSelfPermission(v, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    return ""
                }
                // When a TelephonyManager is available, only a stack trace is logged and s stays
                // "". android_id is read only when that service is missing.
                if (SensitiveApi.getSystemService(v, "phone") as TelephonyManager? != null) {
                    if (sdkInt >= Build.VERSION_CODES.O) {
                        SensitiveApi.logStackTrace(Log.getStackTraceString(Throwable()))
                    } else {
                        SensitiveApi.logStackTrace(Log.getStackTraceString(Throwable()))
                    }
                } else {
                    s = SensitiveApi.getSecureString(v.contentResolver, "android_id")
                }
            }
        } catch (e: Exception) {
            Logger.e("DeviceUtils", "getDeviceId error", e)
        }
        return s
    }

    /**
     * Asks the media scanner to scan path and returns a uri for it. Before Android R this is the
     * file uri; on R and later it is the MediaStore image content uri whose "_data" matches the
     * path, or null when no row matches. Null context or empty path logs and returns null.
     */
    @JvmStatic
    fun insertImageToAlbum(context: Context?, path: String?): Uri? {
        var uri: Uri? = null
        if (context != null && !TextUtils.isEmpty(path)) {
            val file = File(path!!)
            if (!file.exists()) {
                file.mkdirs()
            }
            var fromFile: Uri? = Uri.fromFile(file)
            context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fromFile))
            if (isAndroidROrLater()) {
                if (file.exists()) {
                    val absolutePath = file.absolutePath
                    val query = context.contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf("_id"),
                        "_data=? ",
                        arrayOf(absolutePath),
                        null
                    )
                    // The cursor is closed on both the normal and the failing path. A failure
                    // while closing is attached to the original throwable as suppressed before
                    // that throwable is rethrown.
                    if (query != null) {
                        try {
                            if (query.moveToFirst()) {
                                val columnIndex = query.getColumnIndex("_id")
                                if (columnIndex != -1) {
                                    val i = query.getInt(columnIndex)
                                    uri = Uri.withAppendedPath(
                                        Uri.parse("content://media/external/images/media"),
                                        "" + i
                                    )
                                }
                            }
                        } catch (th: Throwable) {
                            try {
                                query.close()
                            } catch (closeError: Throwable) {
                                th.addSuppressed(closeError)
                            }
                            throw th
                        }
                        query.close()
                    }
                }
                // On R and later the file uri is replaced even when no row was found, so the
                // result is then null.
                fromFile = uri
            }
            return fromFile
        }
        Logger.e("AlbumUtils", "refreshAlbumWithBroadcast invalid param")
        return null
    }

    /**
     * On R and later this defers to insertImageToAlbum, which looks the path up in the images
     * table. Earlier versions insert a video row into MediaStore directly and return the inserted
     * row's uri.
     */
    @JvmStatic
    fun insertVideoToAlbum(context: Context?, filePath: String?): Uri? {
        if (isAndroidROrLater()) {
            return insertImageToAlbum(context, filePath)
        }
        if (context != null && !TextUtils.isEmpty(filePath)) {
            return try {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                mediaMetadataRetriever.setDataSource(filePath)
                // Key 9 is MediaMetadataRetriever's duration key, in milliseconds. A file without
                // it makes parseInt throw, and the catch then returns null.
                val parseInt = Integer.parseInt(mediaMetadataRetriever.extractMetadata(9))
                val file = File(filePath!!)
                // One timestamp fills datetaken, date_modified and date_added, so all three match.
                val currentTimeMillis = System.currentTimeMillis()
                val contentValues = ContentValues()
                contentValues.put("_data", filePath)
                contentValues.put("description", "save video ---")
                contentValues.put("mime_type", "video/mp4")
                contentValues.put("_display_name", file.name)
                contentValues.put("datetaken", currentTimeMillis)
                contentValues.put("date_modified", currentTimeMillis)
                contentValues.put("date_added", currentTimeMillis)
                contentValues.put("_size", file.length())
                contentValues.put("duration", parseInt)
                context.contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
            } catch (e: Exception) {
                Logger.e("AlbumUtils", e)
                null
            }
        }
        Logger.e("AlbumUtils", "refreshAlbumWithInsertDB invalid param")
        return null
    }

    /**
     * Broadcasts a media-scanner request for path, and does nothing if the context is invalid.
     */
    @JvmStatic
    fun notifyMediaScanner(context: Context?, path: String) {
        if (!CommandCommands.isContextValid(context)) {
            return
        }
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        if (CommandCommands.isContextValid(context)) {
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            // The file uri is attached only when the application context is valid; otherwise the
            // broadcast goes out with no data.
            if (CommandCommands.isContextValid(CommandCommands.application)) {
                Logger.w("AlbumUtil", "assembleIntentScannerScanFile  intent = $intent  file = $file")
                intent.data = Uri.fromFile(file)
            }
            context!!.sendBroadcast(intent)
        }
    }

    /**
     * Closes without throwing: an IOException is printed and swallowed, and null is ignored.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Direction 1 asks whether content remains below, so the view can still scroll down;
     * canScrollUp passes -1 for content above.
     */
    @JvmStatic
    fun canScrollDown(view: View): Boolean {
        return view.canScrollVertically(1)
    }

    @JvmStatic
    fun canScrollUp(view: View): Boolean {
        return view.canScrollVertically(-1)
    }

    /**
     * Reports whether the touch point sits at the top of its scroll chain. A visible view that can
     * still scroll up returns false. Otherwise the check descends into the child under the touch,
     * and returns true when no child is hit.
     */
    @JvmStatic
    fun isAtTopRecursive(view: View, motionEvent: MotionEvent?): Boolean {
        if (!view.canScrollVertically(-1) || view.visibility != View.VISIBLE) {
            if (view is ViewGroup && motionEvent != null) {
                val viewGroup = view
                val childCount = viewGroup.childCount
                val pointF = PointF()
                // children are hit-tested from the topmost one down
                for (i in childCount downTo 1) {
                    val childAt = viewGroup.getChildAt(i - 1)
                    if (hitTestChild(viewGroup, childAt, motionEvent.x, motionEvent.y, pointF)) {
                        // Each level works on its own copy of the event, shifted into the child's
                        // coordinates, so the caller's event is never moved.
                        val obtain = MotionEvent.obtain(motionEvent)
                        obtain.offsetLocation(pointF.x, pointF.y)
                        return isAtTopRecursive(childAt, obtain)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Returns true only for a visible view that can scroll up but not down, which means it is
     * scrolled to its end. Otherwise it descends into the first hit child in index order, and
     * returns false when no child is hit.
     */
    @JvmStatic
    fun isAtBottomRecursive(view: View, motionEvent: MotionEvent?): Boolean {
        if (view.canScrollVertically(1) || !view.canScrollVertically(-1) || view.visibility != View.VISIBLE) {
            if (view is ViewGroup && motionEvent != null) {
                val viewGroup = view
                val childCount = viewGroup.childCount
                val pointF = PointF()
                for (i in 0 until childCount) {
                    val childAt = viewGroup.getChildAt(i)
                    if (hitTestChild(viewGroup, childAt, motionEvent.x, motionEvent.y, pointF)) {
                        val obtain = MotionEvent.obtain(motionEvent)
                        obtain.offsetLocation(pointF.x, pointF.y)
                        return isAtBottomRecursive(childAt, obtain)
                    }
                }
            }
            return false
        }
        return true
    }

    /**
     * Returns true when the view, or the chain of children under the touch point, can still scroll
     * down. An invisible view does not count itself, but its children are still tested.
     */
    @JvmStatic
    fun canScrollDownRecursive(view: View, motionEvent: MotionEvent?): Boolean {
        if (view.canScrollVertically(1) && view.visibility == View.VISIBLE) {
            return true
        }
        if (view is ViewGroup && motionEvent != null) {
            val viewGroup = view
            val childCount = viewGroup.childCount
            val pointF = PointF()
            for (i in 0 until childCount) {
                val childAt = viewGroup.getChildAt(i)
                if (hitTestChild(viewGroup, childAt, motionEvent.x, motionEvent.y, pointF)) {
                    val obtain = MotionEvent.obtain(motionEvent)
                    obtain.offsetLocation(pointF.x, pointF.y)
                    return canScrollDownRecursive(childAt, obtain)
                }
            }
        }
        return false
    }

    /**
     * Tests whether the parent-space point (x, y) falls inside the child view. On a hit it writes
     * into pointF the offset that maps parent coordinates to the child's coordinates; on a miss
     * pointF is left unchanged.
     */
    @JvmStatic
    fun hitTestChild(
        viewGroup: ViewGroup,
        view: View,
        x: Float,
        y: Float,
        pointF: PointF
    ): Boolean {
        if (view.visibility != View.VISIBLE) {
            return false
        }
        val point = floatArrayOf(x, y)
        // Adding the parent's scroll and subtracting the child's left or top gives child-local
        // coordinates. With x=50, y=120, scrollY=100, left=0 and top=200, the local point is (50,
        // 20) and pointF becomes (0, -100).
        point[0] = point[0] + (viewGroup.scrollX - view.left).toFloat()
        point[1] = point[1] + (viewGroup.scrollY - view.top).toFloat()
        // The bounds are half-open, so a point exactly on the right or bottom edge counts as
        // outside.
        val inside =
            point[0] >= -0.0f && point[1] >= -0.0f && point[0] < view.width + 0.0f && point[1] < view.height + 0.0f
        if (inside) {
            pointF.set(point[0] - x, point[1] - y)
        }
        return inside
    }

    /**
     * Maps an exception, or its deepest recognised cause, to a negative error code; -404 means the
     * exception is not recognised.
     */
    @JvmStatic
    fun mapExceptionToCode(e1: Exception): Int {
        // The when takes the first matching branch, so subclasses must stay above their
        // superclasses. SocketTimeoutException (-14) comes before InterruptedIOException (-3),
        // ConnectException (-11) before SocketException (-10), the specific runtime exceptions
        // before RuntimeException (-60), and IOException (-1) last. Moving a general type higher
        // would hide every code below it.
        return when (e1) {
            is IrisVerifyFailedException -> resolveErrorCode(e1, -84)
            is SQLiteFullException -> resolveErrorCode(e1, -83)
            is IrisFileNotFoundException -> resolveErrorCode(e1, -82)
            is IrisUserCancel -> resolveErrorCode(e1, -81)
            is IrisTimeoutException -> resolveErrorCode(e1, -80)
            is DownloadSecurityException -> resolveErrorCode(e1, -50)
            is FileBusyAfterRunException -> resolveErrorCode(e1, -51)
            is InterruptException -> resolveErrorCode(e1, -52)
            is NetworkPolicyException -> resolveErrorCode(e1, -53)
            is PreAllocateException -> resolveErrorCode(e1, -54)
            is ResumeFailedException -> resolveErrorCode(e1, -55)
            is RetryException -> resolveErrorCode(e1, -56)
            is EOFException -> resolveErrorCode(e1, -2)
            is ArrayIndexOutOfBoundsException -> resolveErrorCode(e1, -62)
            is StreamResetException -> resolveErrorCode(e1, -31)
            is NumberFormatException -> resolveErrorCode(e1, -61)
            is SecurityException -> resolveErrorCode(e1, -68)
            is ConnectionShutdownException -> resolveErrorCode(e1, -32)
            is TimeoutException -> resolveErrorCode(e1, -69)
            is SocketTimeoutException -> resolveErrorCode(e1, -14)
            is HttpRetryException -> resolveErrorCode(e1, -13)
            is NullPointerException -> resolveErrorCode(e1, -65)
            is UnsupportedOperationException -> resolveErrorCode(e1, -70)
            is NoSuchElementException -> resolveErrorCode(e1, -66)
            is ClassCastException -> resolveErrorCode(e1, -63)
            is FileNotFoundException -> resolveErrorCode(e1, -4)
            is CertificateException -> resolveErrorCode(e1, -20)
            is SSLHandshakeException -> resolveErrorCode(e1, -40)
            is SSLPeerUnverifiedException -> resolveErrorCode(e1, -41)
            is UnknownServiceException -> resolveErrorCode(e1, -15)
            is IllegalArgumentException -> resolveErrorCode(e1, -64)
            is IllegalStateException -> resolveErrorCode(e1, -67)
            is InterruptedIOException -> resolveErrorCode(e1, -3)
            is ConnectException -> resolveErrorCode(e1, -11)
            is SocketException -> resolveErrorCode(e1, -10)
            is ProtocolException -> resolveErrorCode(e1, -12)
            is RouteException -> resolveErrorCode(e1, -30)
            is RuntimeException -> resolveErrorCode(e1, -60)
            is IOException -> resolveErrorCode(e1, -1)
            else -> -404
        }
    }

    // a known cause takes precedence over the code of the wrapping exception
    @JvmStatic
    fun resolveErrorCode(exception: Exception, code: Int): Int {
        // The cause is mapped first, and that recursion reaches the root of the chain. An
        // IOException caused by a SocketTimeoutException therefore resolves to -14, not -1.
        val causeCode: Int = if (exception.cause != null) {
            mapExceptionToCode(exception.cause as Exception)
        } else {
            code
        }
        if (causeCode == -404) {
            return code
        }
        return causeCode
    }

    /**
     * Returns 0 for null. Without the offset, recognised exceptions keep their code and
     * unrecognised ones give -100. With the offset, recognised codes are shifted down by 100, so
     * SocketTimeoutException gives -114, and unrecognised ones give 0.
     */
    @JvmStatic
    fun getAdjustedErrorCode(exception: Exception?): Int {
        if (exception == null) {
            return 0
        }
        val num: Int
        if (!DownloadManager.isOffsetEnabled()) {
            val mapExceptionToCode = mapExceptionToCode(exception)
            num = if (mapExceptionToCode != -404) {
                mapExceptionToCode
            } else {
                -100
            }
        } else {
            num = if (mapExceptionToCode(exception) != -404) {
                mapExceptionToCode(exception) - 100
            } else {
                0
            }
        }
        return num
    }

    /**
     * Reads the presence marker written by writeParcelableOrNull: 0 means null, and any other
     * value means an object follows for creator. Both sides must use this pair in the same field
     * order, or every later read is misaligned.
     */
    @JvmStatic
    fun readParcelableOrNull(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
        return if (parcel.readInt() != 0) creator.createFromParcel(parcel) else null
    }

    /**
     * Writes 1 then the object, or 0 alone for null, which is the layout readParcelableOrNull
     * expects.
     */
    @JvmStatic
    fun writeParcelableOrNull(parcel: Parcel, parcelable: Parcelable?, flags: Int) {
        if (parcelable != null) {
            parcel.writeInt(1)
            parcelable.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Loads the "yuv" native library and logs whether it loaded and how long it took. The method
     * lock serialises callers. The inner check creates a DefaultSoLoader only when no loader was
     * installed, so a loader set elsewhere beforehand is kept.
     */
    @JvmStatic
    @WorkerThread
    @Synchronized
    fun loadYuvLibrary(): Boolean {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        if (SoLoader.instance == null) {
            synchronized(SoLoader::class.java) {
                if (SoLoader.instance == null) {
                    SoLoader.instance = DefaultSoLoader()
                }
            }
        }
        val loaded = SoLoader.instance.loadLibrary("yuv")
        val cost = SystemClock.elapsedRealtime() - elapsedRealtime
        Logger.i("Almighty.Yuv", "load, %b, cost time:%d", loaded, cost)
        return loaded
    }

    /**
     * Builds the flat report map for an error. Identity and device fields sit at the top level,
     * while build and process details, together with any caller params, are serialised as one JSON
     * string under "payload". A passed params map is filled in place.
     */
    @JvmStatic
    fun buildErrorParams(
        error: Int,
        error_msg: String?,
        params: MutableMap<String, String?>?
    ): MutableMap<String, String?> {
        val errorParams: HashMap<String, String?> = HashMap(16)
        errorParams["pdd_id"] = KvStore.getPddId()
        errorParams["user_id"] = KvStore.getUserId()
        errorParams["platform"] = "Android"
        errorParams["log_version"] = "1.0.0"
        errorParams["module"] = "30368"
        errorParams["model"] = Build.MODEL
        errorParams["error_code"] = error.toString()
        errorParams["error_msg"] = error_msg
        errorParams["system"] = Build.FINGERPRINT
        errorParams["app_version"] = AppInfo.getVersionName()
        errorParams["user_agent"] = KvStore.getUserAgent()
        val payload: MutableMap<String, String?> = params ?: HashMap()
        payload["app_version_code"] = AppInfo.getVersionCode().toString()
        payload["channel"] = AppInfo.buildInfo.appChannel
        payload["manufacturer"] = Build.MANUFACTURER.lowercase(Locale.getDefault())
        payload["market_model"] = PapmUtils.getMarketModel()
        payload["sdk_int"] = Build.VERSION.SDK_INT.toString()
        payload["commit_id"] = AppInfo.buildInfo.gitRev
        payload["supported_abis"] = Arrays.toString(Build.SUPPORTED_ABIS)
        payload["instrumentation"] = PddActivityThread.getInstrumentationName()
        payload["processName"] = PddActivityThread.currentProcessName()
        errorParams["payload"] = mapToJson(payload).toString()
        return errorParams
    }

    /**
     * Copies string entries into a JSONObject, and null or empty input gives {}. A JSONException
     * stops the loop, keeping the entries already added.
     */
    @JvmStatic
    fun mapToJson(map: Map<String, String?>?): JSONObject {
        val jSONObject = JSONObject()
        if (map != null && !map.isEmpty()) {
            try {
                for ((key, value) in map) {
                    jSONObject.put(key, value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return jSONObject
    }

    /**
     * Instantiates className through its no-argument constructor, even a private one, provided the
     * class is baseClass or a subtype. Each failure is logged and returns null: a null or empty
     * name, a type mismatch or any reflection failure.
     */
    @JvmStatic
    fun <T> newInstance(className: String?, baseClass: Class<*>): T? {
        if (className != null && className.length != 0) {
            try {
                val clazz = Class.forName(className)
                if (!baseClass.isAssignableFrom(clazz)) {
                    IpcLogger.logError("IPC.ReflectUtil", "%s isAssignableFrom %s return false", baseClass, clazz)
                    return null
                }
                val declaredConstructor = clazz.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                // The cast to T is unchecked, so a T that differs from baseClass fails only later,
                // at the caller's use site.
                @Suppress("UNCHECKED_CAST")
                return declaredConstructor.newInstance() as T
            } catch (e: Exception) {
                IpcLogger.logError("IPC.ReflectUtil", "reflect error:%s", e)
                return null
            }
        }
        IpcLogger.logError("IPC.ReflectUtil", "newInstance failed, class is null or nil.")
        return null
    }

    /**
     * Puts a content uri for file into intent under name, and grants the receiving app read
     * access, plus write access when asked.
     */
    @JvmStatic
    fun putFileUriExtra(
        context: Context,
        intent: Intent,
        name: String,
        file: File,
        writable: Boolean
    ) {
        Logger.w("PDDFileProviderCompa", "assembleIntentPutExtra  intent = $intent  file = $file")
        val uriForFile = getUriForFile(context, file)
        Logger.w("PDDFileProviderCompa", "grantUriPermissions = $intent  uri = $uriForFile")
        Logger.w("PDDFileProviderCompa", "setIntentPermissionFlag = $intent   writable = $writable")
        // 1 is FLAG_GRANT_READ_URI_PERMISSION and 2 is FLAG_GRANT_WRITE_URI_PERMISSION, so
        // writable adds write access on top of read.
        var i = 1
        if (writable) {
            i = 1 or 2
        }
        intent.addFlags(i)
        // Grant flags apply to the intent's data and ClipData uris, not to extras. The uri is
        // therefore also placed in ClipData so the grant reaches the receiver.
        intent.clipData = ClipData.newRawUri("", uriForFile)
        Logger.w("PDDFileProviderCompa", " assembleIntentPutExtra uri= $uriForFile")
        intent.putExtra(name, uriForFile)
    }

    // default-argument bridge of the goods click; the callback takes the goods alone
    @JvmStatic
    fun onGoodsClickWithDefaults(
        listener: GoodsClickCallback,
        info: GoodsInfo,
        view: View,
        position: Int,
        tag: String?,
        mask: Int,
        marker: Any?
    ) {
        listener.onGoodsClick(info)
    }

    /**
     * Throws RuntimeException("assert"), or RuntimeException("assert:" + message) when a message
     * is given, if obj is null; any non-null obj passes.
     */
    @JvmStatic
    fun assertNotNull(message: String?, obj: Any?) {
        if (obj != null) {
            return
        }
        if (message == null) {
            throw RuntimeException("assert")
        }
        throw RuntimeException("assert:$message")
    }

    // default-argument bridge: bit 8 of the mask selects 0 for the last argument
    @JvmStatic
    fun notifyItemWithDefaults(
        notifier: ItemActionListener,
        first: Int,
        second: Int,
        payload: Any?,
        extra: Int,
        mask: Int,
        marker: Any?
    ) {
        // With mask 8 and extra 5 the listener gets 0; with mask 0 it gets 5.
        notifier.onAction(first, second, payload, if ((mask and 8) != 0) 0 else extra)
    }

    /**
     * Equivalent to buildEasyRouter with fromBootRedirect false.
     */
    @JvmStatic
    fun buildRouter(url: String?): IRouter {
        return buildEasyRouter(url, false)
    }

    @JvmStatic
    fun isAndroidROrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Turns url into a router request after a risk check. The returned builder still has to be
     * navigated by the caller.
     */
    @JvmStatic
    fun buildEasyRouter(url: String?, fromBootRedirect: Boolean): IRouter {
        Logger.i("jinbao.EasyRouter", "EasyRouter#build url: %s", url)
        // Logging a fresh Throwable records the caller's stack alongside the url.
        Logger.i("jinbao.EasyRouter", Throwable("EasyRouter stack"))
        // A risky url redirects to home at once and returns a router with no uri set.
        if (RiskUrlInterceptManager.getInstance().checkRiskUrlIfNeeded(url, fromBootRedirect)) {
            Logger.w("jinbao.EasyRouter", "risk url intercepted, go home, path=%s", url)
            RiskUrlInterceptManager.getInstance().redirectToHome(CommandCommands.application, null)
            return RealRouter()
        }
        val parse = Uri.parse(url)
        // parseBoolean accepts only "true", in any case. Any other value, or a missing full_screen
        // parameter, takes the plain route below.
        if (java.lang.Boolean.parseBoolean(parse.getQueryParameter("full_screen"))) {
            val bundle = Bundle()
            // The full-screen page receives the original url in ForwardProps, with props that
            // switch off title binding and fitting to system windows.
            val forwardProps = ForwardProps(url)
            val jSONObject = JSONObject()
            try {
                jSONObject.put("KEY_BINDING_TITLE", false)
                jSONObject.put("KEY_FIT_SYSTEM_WINDOW", false)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            forwardProps.props = jSONObject.toString()
            bundle.putParcelable("EXTRA_KEY_PROPS", forwardProps)
            val router = RealRouter()
            router.request.uri = Uri.parse("full_screen_page")
            router.with(bundle)
            return router
        }
        val router: RouterRequestBuilder = RealRouter()
        router.request.uri = parse
        return router
    }

    /**
     * Dispatches one command message to the callback held by pushManager. A null context, manager
     * or callback is logged and ignored.
     */
    @JvmStatic
    fun parseCommandMessage(context: Context?, message: e.g.a.g.b_2, pushManager: e.g.a.a?) {
        if (context == null) {
            e.g.a.h.a.b("context is null , please check param of parseCommandMessage(2)")
            return
        }
        if (pushManager == null) {
            e.g.a.h.a.b("pushManager is null , please check param of parseCommandMessage(2)")
            return
        }
        val callback = pushManager.m
        if (callback == null) {
            e.g.a.h.a.b("pushManager.getPushCallback() is null , please check param of parseCommandMessage(2)")
            return
        }
        // Case 12289 stores message.e_3 on pushManager only when message.f is 0, then passes both
        // values on. Cases 12292–12294 convert e_3 with the alias key names, 12295–12297 with the
        // tag names, and 12301–12303 with the account names. Cases 12306 and 12309 pass e_3 as an
        // int, -1 when not numeric. Any other value is ignored.
        when (message.d) {
            12289 -> {
                val code = message.f
                if (code == 0) {
                    pushManager.l = message.e_3
                }
                callback.l(code, message.e_3)
            }
            12290 -> callback.d(message.f)
            12292 -> callback.b(message.f, e.g.a.g.b_2.b(message.e_3, "alias", "aliasId", "aliasName"))
            12293 -> callback.e(message.f, e.g.a.g.b_2.b(message.e_3, "alias", "aliasId", "aliasName"))
            12294 -> callback.f(message.f, e.g.a.g.b_2.b(message.e_3, "alias", "aliasId", "aliasName"))
            12295 -> callback.m(message.f, e.g.a.g.b_2.b(message.e_3, "tags", "tagId", "tagName"))
            12296 -> callback.h(message.f, e.g.a.g.b_2.b(message.e_3, "tags", "tagId", "tagName"))
            12297 -> callback.n(message.f, e.g.a.g.b_2.b(message.e_3, "tags", "tagId", "tagName"))
            12298 -> callback.g(message.f, message.e_3)
            12301 -> callback.c(message.f, e.g.a.g.b_2.b(message.e_3, "tags", "accountId", "accountName"))
            12302 -> callback.k(message.f, e.g.a.g.b_2.b(message.e_3, "tags", "accountId", "accountName"))
            12303 -> callback.a(message.f, e.g.a.g.b_2.b(message.e_3, "tags", "accountId", "accountName"))
            12306 -> callback.j(message.f, parseIntOrNegative(message.e_3))
            12309 -> callback.i(message.f, parseIntOrNegative(message.e_3))
            else -> {
            }
        }
    }

    /**
     * Puts an underscore before each uppercase letter and lowercases everything: "userName" gives
     * "user_name", "Name" gives "_name" and "URL" gives "_u_r_l".
     */
    @JvmStatic
    fun camelToSnake(camel: String): String {
        val sb = StringBuilder()
        var i = 0
        while (i < camel.length) {
            val charAt = camel[i]
            if (Character.isUpperCase(charAt)) {
                sb.append("_")
            }
            sb.append(Character.toLowerCase(charAt))
            i++
        }
        return sb.toString()
    }

    /**
     * "12" gives 12, while null, "" or "1.5" give defaultValue.
     */
    @JvmStatic
    fun parseIntOrDefault(s: String?, defaultValue: Int): Int {
        if (!TextUtils.isEmpty(s)) {
            return try {
                Integer.parseInt(s)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                defaultValue
            }
        }
        return defaultValue
    }

    /**
     * Returns true when key has no stored time (0), or when at least interval milliseconds have
     * passed since the time saved by setPopTime. With interval 3600000 and a show ten minutes ago,
     * it returns false. A clock moved back makes the difference negative, which also returns
     * false.
     */
    @JvmStatic
    fun canPopup(key: String, interval: Long): Boolean {
        val lastTime = KvStore.sDefault.getLong(key, 0L)
        val currentTimeMillis = System.currentTimeMillis()
        if (lastTime != 0L && currentTimeMillis - lastTime < interval) {
            Logger.i("PopTimesManager", "canPopup $key=false")
            return false
        }
        Logger.i("PopTimesManager", "canPopup $key=true")
        return true
    }

    /**
     * Decodes an incoming intent into results and runs each one through the registered handlers. A
     * null context or intent is logged and ignored.
     */
    @JvmStatic
    fun parseIntent(context: Context?, intent: Intent?, callback: e.g.a.d.a?) {
        val s: String
        if (context == null) {
            s = "context is null , please check param of parseIntent()"
        } else {
            if (intent != null) {
                // 4096 remains when the "type" extra is missing, fails to decrypt (desDecrypt then
                // returns ""), or is not an integer.
                var type = 4096
                try {
                    type = Integer.parseInt(desDecrypt(intent.getStringExtra("type")))
                } catch (ex: Exception) {
                    e.g.a.h.a.b("MessageParser--getMessageByIntent--Exception:" + ex.message)
                }
                e.g.a.h.a.a("MessageParser--getMessageByIntent--type:$type")
                val list = ArrayList<e.g.a.g.c_2>()
                // Every non-null entry of e.g.a.f_2.a.i is asked for a result, and all non-null
                // results are collected before any is processed.
                for (parser in e.g.a.f_2.a.i) {
                    if (parser != null) {
                        val parsed = parser.a(context, type, intent)
                        if (parsed != null) {
                            list.add(parsed)
                        }
                    }
                }
                // Each collected result then goes, together with callback, to every non-null entry
                // of e.g.a.f_2.a.h in list order.
                for (parsed in list) {
                    if (parsed != null) {
                        for (processor in e.g.a.f_2.a.h) {
                            if (processor != null) {
                                processor.a(context, parsed, callback)
                            }
                        }
                    }
                }
                return
            }
            s = "intent is null , please check param of parseIntent()"
        }
        e.g.a.h.a.b(s)
    }

    /**
     * "42" gives 42L, while null, "", "4.2" or text beyond the Long range give defaultValue.
     */
    @JvmStatic
    fun parseLongOrDefault(s: String?, defaultValue: Long): Long {
        if (!TextUtils.isEmpty(s)) {
            return try {
                java.lang.Long.parseLong(s)
            } catch (e: NumberFormatException) {
                Logger.w("NumberUtil", "parseInt s:%s, NumberFormatException")
                defaultValue
            }
        }
        return defaultValue
    }

    /**
     * Installs service implementations, then starts monitoring, crash capture, secure storage and
     * logging, and finally posts the network runnable. Later steps read objects that earlier steps
     * install, so the order must be kept.
     */
    @JvmStatic
    fun initSdk() {
        LoggerShell.getInstance().service = LoggerImpl()
        ITracker.getInstance().implClass = MetricsProvider::class.java
        PmmReporter.getInstance().callback = UserInfoProvider()
        AbTest.getInstance().setImplClass(RemoteConfigProxy::class.java)
        Configuration.getInstance().init(RemoteConfigProxy::class.java)
        RiskUrlInterceptManager.getInstance().init(RiskUrlHostImpl())
        val crashHandler = PDDCrashHandler.Holder.instance
        val application = CommandCommands.application
        Logger.i("PDDCrashHandler", "init-->")

        val papmCore = PapmCore.getInstance()
        val crashCallback = DeviceInfoProvider(crashHandler)
        val processName = CommonUtil.getProcessName(application)
        val elapsedRealtime = SystemClock.elapsedRealtime()

        // PapmCore's fields are set before InitTask is handed to the pool, so the task sees them
        // already filled.
        papmCore.application = application
        papmCore.packageName = processName
        papmCore.config = crashCallback
        papmCore.launchTime = elapsedRealtime

        application.registerActivityLifecycleCallbacks(papmCore.lifecycleCallbacks)
        // A failure to submit InitTask is only logged, and start-up continues.
        try {
            PapmThreadPool.getInstance().execute(InitTask(papmCore))
        } catch (th: Throwable) {
            PapmUtils.logErrorWithThrowable("Papm", "init error.", th)
        }
        try {
            // If filesDir cannot be read, a data path built from the package name is used instead.
            papmCore.dataDir = application.filesDir.toString() + File.separator + "papm"
        } catch (th: Throwable) {
            papmCore.dataDir = "/data/user/0/" + application.packageName + "/files/papm".replace(
                "/",
                File.separator
            )
        }

        val crashManager = CrashPluginHelper.getInstance()
        // The crash plugin falls back to PapmCore's config, the DeviceInfoProvider set above, when
        // no callback was installed earlier. requireNonNull then guarantees that one exists.
        if (crashManager.pluginCallback == null) {
            crashManager.pluginCallback = PapmCore.getInstance().config
        }
        Objects.requireNonNull(crashManager.pluginCallback)

        // versionInfo has the form versionName#buildNumber#internalNo, for example "1.2.0#345#7".
        val versionInfo = AppInfo.getVersionName() + "#" + AppInfo.buildInfo.buildNumber +
                "#" + crashManager.pluginCallback.internalNo()
        val context: Context? = PapmCore.getInstance().application
        val logDir = PapmUtils.getTombstoneDir()
        val supportsO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        // native crash capture is initialised only once per process
        val initResult = synchronized(XCrash::class.java) {
            if (XCrash.initialized) {
                0
            } else {
                // The flag is set inside the lock before the native setup, so any later caller
                // takes the branch that yields 0.
                XCrash.initialized = true
                val packageName: String? = if (context != null) {
                    context.packageName
                } else {
                    null
                }
                XCrash.appId = packageName
                // A missing package name is recorded as "unknown".
                if (TextUtils.isEmpty(packageName)) {
                    XCrash.appId = "unknown"
                }
                XCrash.appVersion = versionInfo
                val fileManager = FileManager.instance
                fileManager.logDir = logDir
                // At most 10 Java logs, 10 native logs and 10 ANR logs are kept in logDir.
                fileManager.javaLogCountMax = 10
                fileManager.nativeLogCountMax = 10
                fileManager.anrLogCountMax = 10
                val hasContext = context != null
                NativeHandler.instance.initialize(
                    context, null, XCrash.appId, versionInfo, logDir, true, true, 50, 50, 200, false, false, false, false,
                    supportsO, 10, null, crashManager, hasContext, true, 50, 50, 200, false, false,
                    crashManager, crashManager, crashManager, null
                )
            }
        }
        // crashCount gets 0 when XCrash was already initialised; otherwise it gets the value
        // NativeHandler.initialize returns.
        crashManager.crashCount = initResult
        // The new JavaCrashHandler is built around the default handler that was installed before
        // it, together with the plugin's custom data providers.
        Thread.setDefaultUncaughtExceptionHandler(
            JavaCrashHandler(Thread.getDefaultUncaughtExceptionHandler(), crashManager.customDataProviders)
        )
        crashManager.enabled = true
        // Only the main process adds the crash plugin's activity callbacks, and it does so under
        // the listener list's lock.
        if (CommonUtil.isMainProcess(PapmCore.getInstance().application)) {
            val core = PapmCore.getInstance()
            val processListener = crashManager.activityCallbacks
            val listeners = core.lifecycleListeners
            synchronized(listeners) {
                core.lifecycleListeners.add(processListener)
            }
        }

        val papmHandler = PapmThreadPool.getInstance().mainHandler
        val crashInitTask = PluginInitTask(crashManager)
        // PluginInitTask runs later on the main handler, not inside this call.
        papmHandler.handler.post(crashInitTask)

        val application3 = CommandCommands.application
        SecurelibMMKV.initMmkv()
        AppGlobals.application = application3
        AppGlobals.logLevel = 5
        DeviceInfoSettings.sensitiveKeys = setOf("wifi_config", "connected_wifi")
        ConfigDelegate.impl = object : ConfigDelegate {}
        ReportDelegate.impl = object : ReportDelegate {}
        LogDelegate.impl = LogBridge()

        val app = CommandCommands.application
        try {
            // opens the log folder that initXlog hands the uploader
            XlogUpload.processTag = initPLog()
            initXlog(app)
        } catch (th: Throwable) {
            // Any failure during log setup is logged and does not stop start-up.
            Logger.e("XlogManager", "init xlog uploader error : ", Log.getStackTraceString(th))
        }

        val handler = HandlerBuilder.createMain(ThreadBiz.HX).build()
        // The network runnable b is posted last, so it runs on the main thread only after initSdk
        // has returned.
        handler.handler.post(b)
    }

    /**
     * Appends one field in protobuf text style: a newline, indent spaces, then the name and the
     * value. Strings and byte strings are quoted and escaped, nested messages become a braced
     * block indented two more spaces, and other values use toString.
     */
    @JvmStatic
    fun appendProtoField(buffer: StringBuilder, indent: Int, name: String, value: Any?) {
        // A list value prints as one entry per element under the same name, so a list of "a" and
        // "b" named tags gives the lines tags: "a" and tags: "b".
        if (value !is List<*>) {
            buffer.append('\n')
            for (i in 0 until indent) {
                buffer.append(' ')
            }
            buffer.append(name)
            if (value is String) {
                buffer.append(": \"")
                // Strings are escaped byte by byte from their UTF-8 encoding, so non-ASCII
                // characters come out as octal escapes.
                buffer.append(escapeBytes(ByteString.copyFromUtf8(value)))
                buffer.append('"')
            } else if (value is ByteString) {
                buffer.append(": \"")
                buffer.append(escapeBytes(value))
                buffer.append('"')
            } else if (value is GeneratedMessageLite<*, *>) {
                buffer.append(" {")
                appendProtoMessage(value, buffer, indent + 2)
                buffer.append("\n")
                for (i in 0 until indent) {
                    buffer.append(' ')
                }
                buffer.append("}")
            } else {
                buffer.append(": ")
                buffer.append(value!!.toString())
            }
        } else {
            val iterator = value.iterator()
            while (iterator.hasNext()) {
                appendProtoField(buffer, indent, name, iterator.next())
            }
        }
    }

    /**
     * Escapes bytes as C-style text. Quote, apostrophe and backslash get a backslash, bytes 7 to
     * 13 get named escapes, printable ASCII stays as it is, and every other byte becomes three
     * octal digits.
     */
    @JvmStatic
    fun escapeBytes(byteString: ByteString): String {
        val stringBuilder = StringBuilder(byteString.size())
        for (i in 0 until byteString.size()) {
            val byteAt = byteString.byteAt(i).toInt() and 255
            if (byteAt == 34) {
                stringBuilder.append("\\\"")
            } else if (byteAt == 39) {
                stringBuilder.append("\\'")
            } else if (byteAt != 92) {
                when (byteAt) {
                    7 -> stringBuilder.append("\\a")
                    8 -> stringBuilder.append("\\b")
                    9 -> stringBuilder.append("\\t")
                    10 -> stringBuilder.append("\\n")
                    11 -> stringBuilder.append("\\v")
                    12 -> stringBuilder.append("\\f")
                    13 -> stringBuilder.append("\\r")
                    else -> {
                        if (byteAt !in 32..126) {
                            // non-printable bytes are written as octal escapes
                            stringBuilder.append('\\')
                            // Byte 200 is 3·64 + 1·8 + 0, so it gives "\310"; byte 1 gives "\001".
                            stringBuilder.append(((byteAt ushr 6 and 3) + 48).toChar())
                            stringBuilder.append(((byteAt ushr 3 and 7) + 48).toChar())
                            stringBuilder.append(((byteAt and 7) + 48).toChar())
                        } else {
                            stringBuilder.append(byteAt.toChar())
                        }
                    }
                }
            } else {
                stringBuilder.append("\\\\")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Prints a lite message's fields by reflection over the methods its own class declares. Fields
     * come out in alphabetical order of their getter names, not in field-number order.
     */
    @JvmStatic
    fun appendProtoMessage(message: MessageLite, buffer: StringBuilder, indent: Int) {
        val nameToNoArgMethod = HashMap<String, Method>()
        val nameToMethod = HashMap<String, Method>()
        // The TreeSet sorts the getter names, which keeps the output order stable between runs.
        val getters = TreeSet<String>()
        for (method in message.javaClass.declaredMethods) {
            nameToMethod[method.name] = method
            if (method.parameterTypes.size == 0) {
                nameToNoArgMethod[method.name] = method
                if (method.name.startsWith("get")) {
                    getters.add(method.name)
                }
            }
        }
        for (getterName in getters) {
            val suffix = getterName.replaceFirst("get", "")
            // A getXList getter prints as a repeated field named x, so getTagsList prints as
            // "tags". OrBuilderList getters fall through to the checks below.
            if (suffix.endsWith("List") && !suffix.endsWith("OrBuilderList")) {
                val listName = suffix.substring(0, 1).lowercase(Locale.getDefault()) + suffix.substring(1, suffix.length - 4)
                val listGetter = nameToNoArgMethod["get$suffix"]
                if (listGetter != null) {
                    appendProtoField(buffer, indent, camelToSnake(listName), listGetter.invoke(message))
                    continue
                }
            }
            // A getter counts as a field only if a set method with the same suffix exists,
            // whatever its arity. getXBytes is skipped when getX also exists, so a string field
            // prints once.
            if (nameToMethod["set$suffix"] == null || suffix.endsWith("Bytes")
                && nameToNoArgMethod.containsKey("get" + suffix.substring(0, suffix.length - 5))
            ) {
                continue
            }
            // getUserName prints under the name "user_name".
            val camelCase = suffix.substring(0, 1).lowercase(Locale.getDefault()) + suffix.substring(1)
            val getterMethod = nameToNoArgMethod["get$suffix"]
            val hasMethod = nameToNoArgMethod["has$suffix"]
            if (getterMethod != null) {
                val value = getterMethod.invoke(message)
                val hasValue = if (hasMethod == null) {
                    // without a has-method, a field holding its default value is skipped
                    val isDefault = when (value) {
                        is Boolean -> !value
                        is Int -> value.toInt() == 0
                        is Float -> value.toFloat() == 0.0f
                        is Double -> value.toDouble() == 0.0
                        is String -> value == ""
                        is ByteString -> value == ByteString.EMPTY
                        is MessageLite -> value === value.defaultInstanceForType
                        is Enum<*> -> value.ordinal == 0
                        else -> false
                    }
                    // Value types not listed above, such as Long, are never treated as default, so
                    // they are always printed.
                    !isDefault
                } else {
                    // With a has-method, presence alone decides, so an explicitly set default
                    // value is still printed.
                    hasMethod.invoke(message) as Boolean
                }
                if (hasValue) {
                    appendProtoField(buffer, indent, camelToSnake(camelCase), value)
                }
            }
        }
        // protobuf keeps the extension set and the unknown fields to itself: they are read by reflection
        if (message is GeneratedMessageLite.ExtendableMessage<*, *>) {
            // Extension values are printed under the fixed name "[0]"; their keys are only checked
            // for null.
            val extensions = protoField(GeneratedMessageLite.ExtendableMessage::class.java, "extensions", message)!!
            val iterator = extensions.javaClass.getMethod("iterator").apply { isAccessible = true }.invoke(extensions) as Iterator<*>
            while (iterator.hasNext()) {
                val entry = iterator.next() as Map.Entry<*, *>
                Objects.requireNonNull(entry.key)
                appendProtoField(buffer, indent, "[0]", entry.value)
            }
        }
        val unknownFields = protoField(GeneratedMessageLite::class.java, "unknownFields", message)
        if (unknownFields != null) {
            val tags = protoField(unknownFields.javaClass, "tags", unknownFields) as IntArray
            val objects = protoField(unknownFields.javaClass, "objects", unknownFields) as Array<*>
            for (index in 0 until protoField(unknownFields.javaClass, "count", unknownFields) as Int) {
                // A wire tag keeps the wire type in its low three bits, so ushr 3 leaves the field
                // number: tag 82 prints as field "10".
                appendProtoField(buffer, indent, (tags[index] ushr 3).toString(), objects[index])
            }
        }
    }

    /**
     * Reads a declared, possibly private, field of owner from target, and throws
     * NoSuchFieldException if the name is absent.
     */
    private fun protoField(owner: Class<*>, name: String, target: Any): Any? =
        owner.getDeclaredField(name).apply { isAccessible = true }.get(target)

    /**
     * On API 23 and above, Settings decides. Earlier versions call AppOpsManager.checkOp by
     * reflection for this uid and package, where a result of 0 (MODE_ALLOWED) means allowed. Any
     * reflection failure leaves the answer false.
     */
    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context)
        }
        var allowed = false
        try {
            val appOps = SensitiveApi.getSystemService(context, "appops")
            if (appOps != null) {
                val checkOp = appOps.javaClass.getMethod(
                    "checkOp",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                )
                if (checkOp != null && (checkOp.invoke(
                        appOps,
                        24,
                        Binder.getCallingUid(),
                        context.packageName
                    ) as Int) == 0
                ) {
                    allowed = true
                }
            }
        } catch (th: Exception) {
        }
        return allowed
    }

    /**
     * Parses SVG-style path data into nodes, one per command letter with its numbers. Null input
     * gives null, and a malformed number throws a RuntimeException naming the segment.
     */
    @JvmStatic
    fun parsePathData(s: String?): Array<PathParser.PathDataNode>? {
        if (s == null) {
            return null
        }
        val list = ArrayList<PathParser.PathDataNode>()
        // end starts at 1 because the command letter at start belongs to the current segment.
        var end = 1
        var start = 0
        while (end < s.length) {
            // advance to the next command letter; 'e'/'E' belong to exponents
            while (end < s.length) {
                val charAt = s[end]
                if (((charAt - 'Z') * (charAt - 'A') <= 0 || (charAt - 'z') * (charAt - 'a') <= 0) && charAt != 'e'
                    && charAt != 'E'
                ) {
                    break
                }
                end++
            }
            // trim removes spaces and control characters at or below the space character.
            val command = s.substring(start, end).trim { it <= ' ' }
            if (command.length > 0) {
                val values: FloatArray
                // z and Z take no arguments, so their segment gets an empty array.
                if (command[0] == 'z' || command[0] == 'Z') {
                    values = FloatArray(0)
                } else {
                    try {
                        val length = command.length
                        val parsed = FloatArray(length)
                        val length1 = command.length
                        var count = 0
                        // Number parsing starts at index 1, right after the command letter.
                        var numberStart = 1
                        var numberEnd: Int
                        // Numbers split at spaces and commas, at a minus that is neither leading
                        // nor after an exponent, and at a second dot. "M1-2.5.5" therefore gives
                        // [1, -2.5, 0.5].
                        while (numberStart < length1) {
                            var endOfNumber = false
                            var nextStartsHere = false
                            var seenDot = false
                            var afterExponent = false
                            numberEnd = numberStart
                            while (numberEnd < command.length) {
                                val ch = command[numberEnd]
                                if (ch != ' ') {
                                    if (ch == 'E' || ch == 'e') {
                                        afterExponent = true
                                    } else {
                                        when (ch) {
                                            ',' -> endOfNumber = true
                                            '-' -> if (numberEnd != numberStart && !afterExponent) {
                                                nextStartsHere = true
                                                endOfNumber = true
                                            }
                                            '.' -> if (!seenDot) {
                                                seenDot = true
                                            } else {
                                                nextStartsHere = true
                                                endOfNumber = true
                                            }
                                            else -> {
                                            }
                                        }
                                        afterExponent = false
                                    }
                                } else {
                                    endOfNumber = true
                                    afterExponent = false
                                }
                                if (endOfNumber) {
                                    break
                                }
                                numberEnd++
                            }
                            if (numberStart < numberEnd) {
                                parsed[count] = java.lang.Float.parseFloat(command.substring(numberStart, numberEnd))
                                count++
                            }
                            // When the separator itself starts the next number ('-' or a second
                            // '.'), scanning resumes on it instead of skipping past it.
                            if (!nextStartsHere) {
                                numberEnd++
                            }
                            numberStart = numberEnd
                        }
                        if (count < 0) {
                            throw IllegalArgumentException()
                        }
                        if (length < 0) {
                            throw ArrayIndexOutOfBoundsException()
                        }
                        val min = Math.min(count, length)
                        // parsed was sized by segment length, an upper bound on the count, and is
                        // cut down to count here.
                        values = FloatArray(count)
                        System.arraycopy(parsed, 0, values, 0, min)
                    } catch (ex: NumberFormatException) {
                        throw RuntimeException("error in parsing \"$command\"", ex)
                    }
                }
                list.add(pathNode(command[0], values))
            }
            start = end
            end++
        }
        // A path ending in a lone command letter, such as a final "Z", leaves that letter
        // unprocessed by the loop, so it is added here with no values. When the last segment has
        // numbers, start is already past the end and nothing is added.
        if (end - start == 1 && start < s.length) {
            list.add(pathNode(s[start], FloatArray(0)))
        }
        return list.toTypedArray()
    }

    // PathDataNode's constructor is package-private: a parsed node takes the type and values
    private fun pathNode(type: Char, values: FloatArray): PathParser.PathDataNode =
        PathParser.createNodesFromPathData("z")[0].apply { mType = type; mParams = values }

    /**
     * Reports a download stage as custom event 10295, but only when the
     * ab_upgrade_report_app_download_5220 flag is on. Ordinals 0, 1 and 2 map to start, fail and
     * success, and any other ordinal sends an empty event. action must not be null, because its
     * code is read regardless.
     */
    @JvmStatic
    fun reportDownloadEvent(action: ReportAction?, upgradeInfo: AppUpgradeInfo) {
        if (!AbTest.instance().isFlowControl("ab_upgrade_report_app_download_5220", false)) {
            return
        }
        val hashMap = HashMap<String, String?>()
        var event = ""
        if (action != null) {
            when (action.ordinal) {
                0 -> event = "download_start"
                1 -> event = "download_fail"
                2 -> event = "download_succ"
            }
        }
        hashMap["event"] = event
        hashMap["downloadType"] = "IrisDownloadApp"
        hashMap["code"] = action!!.code.toString()
        hashMap["to_build_no"] = upgradeInfo.buildNo.toString()
        hashMap["to_internal_no"] = upgradeInfo.upgradeInternalNo.toString()
        hashMap["to_version"] = upgradeInfo.version
        CommandCommands.trackCustomEvent(10295L, null, hashMap, null, null)
    }

    /**
     * Strips all leading and trailing slashes: "//a/b/" gives "a/b", while "/" and "" give "".
     * Recursion depth grows with the number of slashes.
     */
    @JvmStatic
    fun trimSlashes(s: String?): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        if (s!!.startsWith("/")) {
            return trimSlashes(s.substring(1))
        }
        return if (s.endsWith("/")) trimSlashes(s.substring(0, s.length - 1)) else s
    }

    /**
     * Sends the download_begin_api event with the caller's outcome text under "result".
     */
    @JvmStatic
    fun reportDownloadBegin(action: ReportAction, upgradeInfo: AppUpgradeInfo, result: String?) {
        val hashMap = HashMap<String, String?>()
        hashMap["event"] = "download_begin_api"
        hashMap["code"] = action.code.toString()
        hashMap["to_build_no"] = upgradeInfo.buildNo.toString()
        hashMap["to_internal_no"] = upgradeInfo.upgradeInternalNo.toString()
        hashMap["to_version"] = upgradeInfo.version
        hashMap["result"] = result
        CommandCommands.trackCustomEvent(10295L, null, hashMap, null, null)
    }

    /**
     * Decodes standard Base64 and reads the bytes in the platform's default charset. Malformed
     * input makes Base64.decode throw IllegalArgumentException.
     */
    @JvmStatic
    fun decodeBase64(s: String): String {
        return String(Base64.decode(s, Base64.DEFAULT), Charset.defaultCharset())
    }

    /**
     * Wraps a Retrofit response. Null gives ERROR with code -1 and the localized retry message. A
     * 2xx response gives SUCCESS with code 0 and the body, which may be null. Anything else gives
     * ERROR with the HTTP status code and message.
     */
    @JvmStatic
    fun <T> toResponseResult(
        response: Response<T>?,
        tag: String,
        printLog: Boolean
    ): Resource<T> {
        if (response == null) {
            if (printLog) {
                Logger.i(tag, "resp is null")
            }
            val message = ImStrings.getString(R.string.network_error_retry_later)
            return Resource(Status.ERROR, null, -1, message)
        }
        return if (response.isSuccessful) {
            if (printLog) {
                Logger.i(tag, "success body is " + response.body())
            }
            Resource(Status.SUCCESS, response.body(), 0, null)
        } else {
            val rawResponse = response.raw()
            Resource(Status.ERROR, null, rawResponse.code(), rawResponse.message())
        }
    }

    /**
     * Decrypts Base64 ciphertext with DES, using as key the Base64 decoding of
     * getSwappedPackageName's result; DESKeySpec takes the first 8 bytes. Empty input, or any
     * failure after logging, returns "". The plaintext is trimmed.
     */
    @JvmStatic
    fun desDecrypt(s: String?): String {
        if (!TextUtils.isEmpty(s)) {
            try {
                val key = getSwappedPackageName()
                val cipher = Cipher.getInstance("DES")
                val spec = DESKeySpec(Base64.decode(key, Base64.DEFAULT))
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec))
                val bs = cipher.doFinal(Base64.decode(s, Base64.DEFAULT))
                return String(bs, Charset.defaultCharset()).trim { it <= ' ' }
            } catch (ex: Exception) {
                e.g.a.h.a.b("desDecrypt-" + ex.message)
            }
        }
        return ""
    }

    // default-argument bridge: bit 4 of the mask turns logging on
    @JvmStatic
    fun <T> toResponseResultWithDefault(response: Response<T>?, tag: String, printLog: Boolean, mask: Int): Resource<T> {
        return toResponseResult(response, tag, if ((mask and 4) != 0) true else printLog)
    }

    /**
     * Returns the MD5 of s's default-charset bytes as 32 uppercase hex digits, or null for null or
     * empty input.
     */
    @JvmStatic
    fun md5Hex(s: String?): String? {
        if (TextUtils.isEmpty(s)) {
            return null
        }
        var result: String? = null
        val bytes = s!!.toByteArray(Charset.defaultCharset())
        try {
            val instance = MessageDigest.getInstance("MD5")
            instance.update(bytes)
            val bs = instance.digest()
            val cs = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
            val out = CharArray(bs.size * 2)
            var k = 0
            for (b in bs) {
                // Each byte gives two digits, high nibble first, so 0x3F becomes "3F". The and 0xf
                // mask keeps each index in 0..15 despite sign extension.
                out[k++] = cs[b.toInt() ushr 4 and 0xf]
                out[k++] = cs[b.toInt() and 0xf]
            }
            result = String(out)
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Runs block and turns any thrown Exception into an ERROR Resource with code -2 and the
     * exception's message. Any Resource returned by block passes through unchanged.
     */
    @JvmStatic
    suspend fun <T> safeApiCall(
        tag: String,
        block: suspend () -> Resource<T>
    ): Resource<T> {
        return try {
            block()
        } catch (ex: Exception) {
            Logger.i(
                tag,
                "exception.message = " + ex.message + ", exception.printStackTrace = " + ex.printStackTrace()
            )
            Resource(Status.ERROR, null, -2, ex.message)
        }
    }

    /**
     * Downloads the upgrade picture described by the remote config "upgrade.upgrade_picture" into
     * files/upgrade_picture.png. The download is skipped when the saved copy already has the
     * expected MD5.
     */
    @JvmStatic
    fun downloadPicture(context: Context) {
        Logger.i("Upgrade.DownLoadPictureManager", "downloadPicture")
        val configuration = Configuration.getInstance().getConfiguration("upgrade.upgrade_picture", "")
        var info: DownLoadPictureManager.ImageInfo? = null
        if (!TextUtils.isEmpty(configuration)) {
            CommandCommands.logInfo(
                "Upgrade.DownLoadPictureManager",
                "[readUpgradePictureConfig] upgradePictureConfig:$configuration"
            )
            try {
                val type = ImageInfoTypeToken().type
                val parsed: DownLoadPictureManager.ImageInfo? =
                    (Foundation.instance().resourceSupplier().safeGson().get() as Gson).fromJson(configuration, type)
                info = parsed
            } catch (ex: Exception) {
                CommandCommands.logInfo(
                    "Upgrade.DownLoadPictureManager",
                    "[readUpgradePictureConfig] \u89e3\u6790Json\u5f02\u5e38 upgradePictureConfig:$configuration"
                )
                // Config that fails to parse falls back to the built-in image and digest. Empty
                // config reaches the same defaults below.
                info = DownLoadPictureManager.ImageInfo(
                    "https://img.cdn.example/upgrade_picture.png",
                    "047D00CE52551DCEDC5F847B0665E022"
                )
            }
        } else {
            CommandCommands.logInfo("Upgrade.DownLoadPictureManager", "[readUpgradePictureConfig] null.")
        }
        if (info == null) {
            info = DownLoadPictureManager.ImageInfo(
                "https://img.cdn.example/upgrade_picture.png",
                "047D00CE52551DCEDC5F847B0665E022"
            )
        }
        val savedPath = UpgradePrefs.getInstance().store.getString("app_upgrade_picture_path", null)
        // The saved path counts only while its file's digest matches, so a missing or altered file
        // triggers a new download.
        if (!TextUtils.isEmpty(savedPath) && info.md5 == Md5Utils.getFileMd5(File(savedPath))) {
            Logger.i("Upgrade.DownLoadPictureManager", "had download")
            return
        }
        val file: File
        try {
            val s = context.applicationContext.filesDir.absolutePath + "/upgrade_picture.png"
            file = File(s)
        } catch (ex: Exception) {
            Logger.i("Upgrade.DownLoadPictureManager", "createFile failed")
            return
        }
        val builder = QuickCall.newBuilder(info.url)
        val call = QuickCall(builder)
        val imageInfo: DownLoadPictureManager.ImageInfo = info
        val callback = object : QuickCall.FileCallback {
            override fun onFailure(ex: IOException) {
                CommandCommands.trackCustomEvent(
                    10295L, null, hashMapOf("event" to "downloadPicture", "result" to "failed"), null, null
                )
            }

            override fun onSuccess(downloaded: File) {
                CommandCommands.trackCustomEvent(
                    10295L, null, hashMapOf("event" to "downloadPicture", "result" to "success"), null, null
                )
                // The success event is tracked before the digest check. The path is stored only on
                // a match, so a mismatching download is tried again on the next call.
                if (imageInfo.md5 == Md5Utils.getFileMd5(downloaded)) {
                    val prefs = UpgradePrefs.getInstance()
                    val absolutePath = downloaded.absolutePath
                    prefs.store.putString("app_upgrade_picture_path", absolutePath)
                }
            }
        }
        // enqueue runs the download asynchronously, so the callbacks fire after this method has
        // returned.
        call.call.enqueue(FileDownloadCallback(call, callback, file))
    }

    /**
     * Records the current time as the last show time for key; canPopup reads it back.
     */
    @JvmStatic
    fun setPopTime(key: String) {
        Logger.i("PopTimesManager", "setPopTime " + key + " =" + System.currentTimeMillis())
        val currentTimeMillis = System.currentTimeMillis()
        KvStore.sDefault.putLong(key, currentTimeMillis)
    }

    /**
     * Reads an asset as text with its line breaks removed, so "a\nb" becomes "ab". On an
     * IOException, whatever was read so far is returned, possibly "".
     */
    @JvmStatic
    fun readAssetText(fileName: String): String {
        val sb = StringBuilder()
        try {
            val open = PddActivityThread.getApplication().assets.open(fileName)
            val bufferedReader = BufferedReader(InputStreamReader(open))
            while (true) {
                val readLine = bufferedReader.readLine() ?: break
                sb.append(readLine)
            }
        } catch (e: IOException) {
            Logger.e("BridgeUtil", "getJson :%s", Log.getStackTraceString(e))
        }
        return sb.toString()
    }

    /**
     * Uses DCIM/ddjbPic, created if needed, when external storage is mounted or removable, and
     * returns "" if the public DCIM folder is unavailable. Otherwise it uses files/ddjbPhotos.
     */
    @JvmStatic
    fun getPhotoDir(context: Context): String {
        if ("mounted" == Environment.getExternalStorageState() || Environment.isExternalStorageRemovable()) {
            var file: File? = null
            val dcimDir = SensitiveApi.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            if (dcimDir != null) {
                file = File(dcimDir.path + File.separator + "ddjbPic")
            }
            if (file != null && !file.exists()) {
                file.mkdirs()
            }
            return file?.absolutePath ?: ""
        } else {
            val dirPath = context.filesDir.path + File.separator + "ddjbPhotos"
            val photoDir = File(dirPath)
            if (!photoDir.exists()) {
                photoDir.mkdirs()
            }
            return photoDir.absolutePath
        }
    }

    /**
     * Maps the channel "UNKNOWN" to "gw". The value from get must be a String, or the cast throws.
     */
    @JvmStatic
    fun getChannel(): String {
        val appTools = Foundation.instance().appTools()
        val channel = appTools.channelV2().get() as String
        return if ("UNKNOWN" == channel) "gw" else channel
    }

    // swaps every pair of adjacent bytes of the package name
    @JvmStatic
    fun getSwappedPackageName(): String {
        val str = "com.nearme.mcs"
        val bV = try {
            str.toByteArray(charset("UTF-8"))
        } catch (unused: UnsupportedEncodingException) {
            ByteArray(0)
        }
        // An odd-length input keeps its last byte in place: "abcde" becomes "badce".
        val i = if (bV.size % 2 == 0) bV.size else bV.size - 1
        var i2 = 0
        while (i2 < i) {
            val b2 = bV[i2]
            bV[i2] = bV[i2 + 1]
            bV[i2 + 1] = b2
            i2 += 2
        }
        return String(bV, Charset.forName("UTF-8"))
    }

    /**
     * "app" gives "main", "app:push" gives "push", and a name with two or more colons gives
     * "empty".
     */
    @JvmStatic
    fun getProcessName(processName: String): String {
        if (!processName.contains(":")) {
            return "main"
        }
        val split = processName.split(":".toRegex()).toTypedArray()
        return if (split.size == 2) split[1] else "empty"
    }

    /**
     * Each int becomes one UTF-16 char taken from its low 16 bits, so [72, 105] gives "Hi".
     */
    @JvmStatic
    fun intArrayToString(ints: IntArray): String {
        val builder = StringBuilder()
        for (i in ints) {
            builder.append(i.toChar())
        }
        return builder.toString()
    }

    /**
     * Returns the platform versionCode of packageName. It returns 0 when the package is missing,
     * the name is null, or any other failure occurs.
     */
    @JvmStatic
    fun getVersionCode(context: Context, packageName: String?): Int {
        return try {
            context.packageManager.getPackageInfo(packageName!!, 0).versionCode
        } catch (ex: Exception) {
            e.g.a.h.a.a("getVersionCode--Exception:" + ex.message)
            0
        }
    }

    /**
     * Returns the package's versionName, or null on any failure, including a null package name.
     */
    @JvmStatic
    fun getVersionName(context: Context, packageName: String?): String? {
        return try {
            context.packageManager.getPackageInfo(packageName!!, 0).versionName
        } catch (ex: Exception) {
            e.g.a.h.a.a("getVersionName--Exception:" + ex.message)
            null
        }
    }

    /**
     * Returns true when the package is installed. Only NameNotFoundException is caught; other
     * exceptions propagate to the caller.
     */
    @JvmStatic
    fun isExistPackage(context: Context, packageName: String?): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (ex: PackageManager.NameNotFoundException) {
            e.g.a.h.a.b("isExistPackage NameNotFoundException:" + ex.message)
            false
        }
    }

    /**
     * Returns true only when the package name obtained from e.g.a.a.d is installed with a version
     * code of at least 1017.
     */
    @JvmStatic
    fun isPushServiceSupported(context: Context): Boolean {
        val packageName = e.g.a.a.d(context)
        return isExistPackage(context, packageName) && getVersionCode(context, packageName) >= 1017
    }

    /**
     * Returns -1 for null, empty or non-integer text, so callers cannot tell that apart from a
     * real -1.
     */
    @JvmStatic
    fun parseIntOrNegative(s: String?): Int {
        if (!TextUtils.isEmpty(s)) {
            try {
                return Integer.parseInt(s)
            } catch (ex: NumberFormatException) {
                e.g.a.h.a.b("parseInt--NumberFormatException" + ex.message)
            }
        }
        return -1
    }

    /**
     * The three environment flags are KvStore booleans that default to false when unset. isHtjEnv
     * selects staging hosts in initXlog and the staging header in b.
     */
    @JvmStatic
    fun isCanary(): Boolean {
        return KvStore.sDefault.getBoolean("KEY_IS_CANARY", false)
    }

    @JvmStatic
    fun isHtjEnv(): Boolean {
        return KvStore.sDefault.getBoolean("KEY_IS_HTJ_ENV", false)
    }

    @JvmStatic
    fun isHttpEnv(): Boolean {
        return KvStore.sDefault.getBoolean("KEY_IS_HTTP_ENV", false)
    }

    /**
     * Runnable posted at the end of initSdk. It binds the push service process, builds Titan's
     * network configuration and starts it, then registers the user-status and app-lifecycle
     * listeners and logs the time taken.
     */
    object b : Runnable {
        override fun run() {
            val start = System.currentTimeMillis()
            // BIND_AUTO_CREATE creates the service if it is not running. BIND_WAIVE_PRIORITY stops
            // the binding from raising the service process's scheduling and memory priority.
            CommandCommands.context.bindService(
                Intent(CommandCommands.context, PushProcessService::class.java),
                PushServiceConnection(),
                Context.BIND_WAIVE_PRIORITY or Context.BIND_AUTO_CREATE
            )
            val domain = UrlConfigDelegate.delegate.getStagingUrl()
            val port = intArrayOf(443, 80)
            val fallbackHost = UrlConfigDelegate.delegate.getFallbackIps()
            val extraMap = HashMap<String, String>().also {
                // The staging header is only added in the staging (HTJ) environment; otherwise the map stays empty.
                if (isHtjEnv()) it["x-canary-staging"] = "staging"
            }
            val allHost = UrlConfigDelegate.delegate.getHosts()
            // A single host config covers the staging domain and the fallback IPs, with the same
            // port array used for both port positions.
            val defaultHostConfig =
                HostNetConfig(1, domain, fallbackHost, port, emptyArray(), port, true, false)
            val hostConfig = arrayOf(defaultHostConfig)
            val heartBeatConfig = StBannerConfig(360,720,3,10)
            val longLinkConfig = StBannerConfig(3600,7200,6,10)
            val httpConfig = StBannerConfig(600,900,10,0)
            val uin = hashMapOf("ttl" to "1", "id" to "YOUR_HTTPDNS_ID")

            val novaConfig = StNovaSetupConfig(
                    StGslbConfig(extraMap,"http",allHost, emptyArray(),4,1,"/d3",
                            StNovaTTLInfo(60,600,600),
                            heartBeatConfig,
                            longLinkConfig,
                            httpConfig,
                            0,
                            false),
                    false,false, CommandCommands.context.filesDir.absolutePath,PddActivityThread.currentProcessName(),18,KvStore.buildUserAgent(),1,
                    AppInfo.getVersionName(),KvStore.getDeviceId(),
                    false,StHttpDnsConfig("http", arrayOf("203.0.113.35"), "/d", "YOUR_HTTPDNS_KEY", uin, StNovaTTLInfo(60, 600, 600)),heartBeatConfig,longLinkConfig,httpConfig,0)
            val heartBeatInfo = HeartBeatConfig(-1, -1, HashMap())
            val titanConfig = TitanNetworkConfig(hostConfig, novaConfig, null, "", 18, heartBeatInfo)
            val appDelegate = TitanAppDelegate()
            // Titan.init runs only after the whole configuration has been built. The listeners
            // below are registered after it returns.
            Titan.init(
                CommandCommands.context,
                titanConfig,
                null,
                appDelegate,
                TitanReporter()
            )
            IUserManagerService.getService().registerUserStatusListener(TokenStatusListener())
            AppLifecycleManager.addLifecycleListener(AppStateListener())
            val end = System.currentTimeMillis()
            Logger.i("AppInit", "post consume " + (end - start) + " ms")
        }
    }
}
