/*
 * Obtains a device identifier (pddId) from the server, keeps it in KvStore, and reports extra data
 * to a second endpoint. buildPddIdReq gathers ids from KvStore, the oaid and a persisted UUID into
 * a map that SecureNative turns into encryptInfo. getPddId posts that request and, on a non-blank
 * pddId, stores the api_uid cookie and the id, then notifies the registered StringCallbacks.
 * reportPddId and reportExtraData launch their work in GlobalScope and return at once, and
 * reportExtraData sends the KV_PDD_ID value that a successful getPddId writes.
 */
package com.valdanor.tormero.base.api

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.Log
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.R
import com.valdanor.tormero.network.protocol.auth.GetPddIdReq
import com.valdanor.tormero.network.protocol.auth.GetPddIdResp
import com.valdanor.tormero.network.protocol.auth.ReportExtraReq
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.secure.SecurelibMMKV
import com.valdanor.pinduoduo.command_center.internal.CommandCommands
import com.valdanor.pinduoduo.secure.SecureNative
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.tracker.ImStrings
import com.valdanor.router.annotation.Route
import com.valdanor.tormero.network.service.AuthService
import app.callback.StringCallback
import app.common.KvStore
import app.network.config.UrlConfigDelegate
import app.obtedor.util.PapmUtils
import app.resource.Resource
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

@Route(IDeviceService.ROUTER_GLOBAL_SERVICE_DEVICE)
class DeviceServiceImpl : IDeviceService {
    internal val authService: AuthService = AuthServiceImpl()

    /**
     * Receives each new pddId from getPddId in the order listeners were added. It is a plain
     * ArrayList, so adding one listener twice delivers to it twice, and a single remove drops only
     * one of those entries.
     */
    private val listeners = ArrayList<StringCallback>()

    private fun buildPddIdReq(scene: String, syncOaid: Boolean): GetPddIdReq {
        val collectInfo = HashMap<String, String>()
        collectInfo["uid"] = KvStore.getDuoId()
        collectInfo["pddid"] = "${KvStore.getPddId()}"
        collectInfo["cookie"] = KvStore.getString("KV_API_UID", "") ?: ""
        collectInfo["scene"] = scene
        // syncOaid picks the source: true asks PapmUtils for the oaid, while false takes the value
        // cached by SecurelibMMKV and falls back to an empty string when that is null.
        collectInfo["oaid"] = when (syncOaid) {
            true -> PapmUtils.getOaid()
            else -> SecurelibMMKV.getOaid() ?: ""
        }
        collectInfo["app_version"] = AppInfo.getVersionName()
        // The UUID is created once, with its dashes stripped, and stored under KV_UUID, so later
        // requests reuse the same value while that key holds it.
        var uuid = KvStore.getString("KV_UUID", "")
        if (uuid.isNullOrBlank()) {
            uuid = UUID.randomUUID().toString().replace("-".toRegex(), "")
            KvStore.putString("KV_UUID", uuid)
        }
        collectInfo["uuid"] = uuid ?: ""
        val req = GetPddIdReq()
        // If SecureNative throws, the error is only logged and the request is returned with
        // encryptInfo and name unset, and getPddId still sends it.
        try {
            req.encryptInfo = SecureNative.getCollectInfo(CommandCommands.appContext, collectInfo)
            req.name = WIND_CONTROL_NAME
        } catch (e: Throwable) {
            Logger.e(TAG, "SecureNative generate Exception", Log.getStackTraceString(e))
        }
        return req
    }

    private fun handlePddIdCookie(response: Response<GetPddIdResp>) {
        val cookieString = response.headers().get("Set-Cookie")
        Logger.i(TAG, "cookieString = $cookieString")
        // Nothing is stored unless a Set-Cookie header exists and mentions api_uid. For example,
        // "api_uid=abc; Path=/" gives endIndex 11 and apiUid "abc".
        if (cookieString?.contains(KEY_API_UID) == true) {
            // indexOf gives -1 when there is no ";", which fails the range check, so such a cookie
            // is skipped. An endIndex below 8 makes substring throw, which the catch only logs.
            val endIndex = cookieString.indexOf(";", 0, true)
            try {
                // the value sits between the leading "api_uid=" and the first ";"
                if ("api_uid=".length in (0..cookieString.length)
                    && endIndex in (0..cookieString.length)
                ) {
                    val apiUid = cookieString.substring("api_uid=".length, endIndex)
                    Logger.i(TAG, "apiUid = $apiUid")
                    KvStore.sDefault.putString("KV_API_UID", apiUid)
                }
            } catch (e: Exception) {
                Logger.i(TAG, "exception.message = ${e.message}, exception.printStackTrace = ${e.printStackTrace()}")
            }
        }
    }

    override fun addPddIdListener(listener: StringCallback) {
        listeners.add(listener)
    }

    /**
     * Returns SUCCESS with the body only when the call succeeds with a non-blank pddId. A failed,
     * empty or blank response gives ERROR code -1 with a localized retry message, and a thrown
     * exception gives ERROR code -2 with its message.
     */
    override suspend fun getPddId(scene: String, syncOaid: Boolean): Resource<GetPddIdResp> {
        try {
            val response = authService.getPddId(
                    UrlConfigDelegate.delegate.getBaseUrl() + WIND_CONTROL_URL, buildPddIdReq(scene, syncOaid))
            Logger.i(TAG, "getPddId = $response")
            if (response.isSuccessful && response.body() != null) {
                Logger.i(TAG, "success body is ${response.body()}")
                if (!response.body()?.pddId.isNullOrBlank()) {
                    // The cookie is saved before the id is stored and before the listeners run, so
                    // a listener already sees the new KV_API_UID.
                    handlePddIdCookie(response)
                    val pddId: String = response.body()?.pddId!!
                    KvStore.sDefault.putString("KV_PDD_ID", pddId)
                    listeners.forEach {
                        it.deliver(pddId)
                    }
                    return Resource(Status.SUCCESS, response.body(), 0, null)
                }
            }
            Logger.i(TAG, "getPddId failed")
            return Resource(Status.ERROR, null, -1, ImStrings.getString(R.string.network_error_retry_later))
        } catch (e: Exception) {
            Logger.i(TAG, "exception.message = ${e.message}, exception.printStackTrace = ${e.printStackTrace()}")
            return Resource(Status.ERROR, null, -2, e.message)
        }

    }


    override fun removePddIdListener(listener: StringCallback) {
        listeners.remove(listener)
    }

    override fun reportExtraData() {
        // The caller is not told whether encryption or the upload worked, since this returns
        // before the coroutine runs.
        GlobalScope.launch {
            val req = ReportExtraReq()
            val collectInfo = HashMap<String, String>()
            collectInfo["uid"] = KvStore.sDefault.getString("KV_MALL_ID", "") ?: ""
            collectInfo["pddid"] = KvStore.sDefault.getString("KV_PDD_ID", "") ?: ""
            collectInfo["app_name"] = WIND_CONTROL_NAME
            // On failure encryptInfo stays unset, but the request is still sent.
            try {
                req.encryptInfo = SecureNative.getExtraInfo(CommandCommands.appContext, collectInfo)
            } catch (e: Throwable) {
                Logger.e(TAG, "generate enc info error $e")
            }
            PlaybackStateCompatApi21.safeApiCall("DeviceServiceImpl reportExtraData") {
                authService.reportExtra(
                    UrlConfigDelegate.delegate.getBaseUrl() + WIND_CONTROL_EXTRA_URL,
                    req
                )
            }
        }
    }

    override fun reportPddId(scene: String, syncOaid: Boolean) {
        // The Resource from getPddId is discarded, so listeners are the only way callers learn the
        // new id.
        GlobalScope.launch { getPddId(scene, syncOaid) }
    }

    companion object {
        private const val TAG = "DeviceServiceImpl"
        private const val WIND_CONTROL_URL = "api/phantom/fbdbpuedv/iurdxkfyb"
        private const val WIND_CONTROL_EXTRA_URL = "api/phantom/gbdbpdv/extra"
        private const val WIND_CONTROL_NAME = "pdd_ddjb_new"
        private const val KEY_API_UID = "api_uid"
    }
}
