/*
 * Collects the push tokens of each vendor channel and sends them to the auth service together with
 * device and app details, all in one BindTokenReq. The token list is built first, because getModel
 * reads it to pick the reported model. Device fields are then filled in, and the request is sent
 * on GlobalScope through PlaybackStateCompatApi21.safeApiCall. The unbind path only forwards a
 * ready-made request in the same background way.
 */
package com.valdanor.tormero.push.util

import android.content.Context
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompatApi21
import android.util.Log
import com.valdanor.tormero.network.service.AuthService
import app.token.store.TokenStore
import app.common.KvStore
import com.valdanor.core.log.Logger
import com.valdanor.tormero.network.protocol.auth.BindTokenReq
import com.valdanor.tormero.network.protocol.auth.UnbindPushTokenReq
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.pinduoduo.oaid.proxy.RomOsUtil
import com.valdanor.pinduoduo.push.base.ChannelType
import com.valdanor.pinduoduo.appcore.app.AppInfo
import com.valdanor.pinduoduo.push.dispatch.ChannelTokenStore
import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Locale

object PushTokenUtil {

    /**
     * One AuthServiceImpl is shared by the bind and unbind calls.
     */
    private val authService: AuthService = AuthServiceImpl()

    fun bindPushToken(context: Context) {
        val channelInfos = mutableListOf<BindTokenReq.DdjbTraceInfo.ChannelInfo>()
        // A channel is added only when TokenStore holds a non-empty token for it, but the value
        // sent is read from ChannelTokenStore. The order of these checks decides which entry is
        // first, and getModel depends on that.
        if (TokenStore.getToken(ChannelType.XIAOMI).isNotEmpty()) {
            channelInfos += BindTokenReq.DdjbTraceInfo.ChannelInfo(
                "xiaomi",
                ChannelTokenStore.getToken(ChannelType.XIAOMI)
            )
        }
        if (TokenStore.getToken(ChannelType.HUAWEI).isNotEmpty()) {
            channelInfos += BindTokenReq.DdjbTraceInfo.ChannelInfo(
                "huawei",
                ChannelTokenStore.getToken(ChannelType.HUAWEI)
            )
        }
        if (TokenStore.getToken(ChannelType.OPPO).isNotEmpty()) {
            channelInfos += BindTokenReq.DdjbTraceInfo.ChannelInfo(
                "oppo",
                ChannelTokenStore.getToken(ChannelType.OPPO)
            )
        }
        if (TokenStore.getToken(ChannelType.VIVO).isNotEmpty()) {
            channelInfos += BindTokenReq.DdjbTraceInfo.ChannelInfo(
                "vivo",
                ChannelTokenStore.getToken(ChannelType.VIVO)
            )
        }
        if (TokenStore.getToken(ChannelType.HONOR).isNotEmpty()) {
            channelInfos += BindTokenReq.DdjbTraceInfo.ChannelInfo(
                "honor",
                ChannelTokenStore.getToken(ChannelType.HONOR)
            )
        }

        val req = BindTokenReq()
        val ddjbTraceInfo = BindTokenReq.DdjbTraceInfo()
        // The trace info is attached before the try block. If a step inside the block throws, the
        // request is still sent, with the fields after that step left unset.
        req.ddjb_trace_info = ddjbTraceInfo
        try {
            val uId = KvStore.sDefault.getString("KV_DUO_ID", "") ?: ""
            // A blank stored id is sent as null rather than 0. A non-numeric id makes toLong
            // throw, which ends the block at this point.
            ddjbTraceInfo.uid = if (uId.isBlank()) {
                null
            } else {
                (KvStore.sDefault.getString("KV_DUO_ID", "") ?: "").toLong()
            }
            ddjbTraceInfo.pddId = KvStore.sDefault.getString("KV_PDD_ID", "") ?: ""
            ddjbTraceInfo.installId = ""
            ddjbTraceInfo.model = getModel(channelInfos)

            ddjbTraceInfo.platform = "android"
            ddjbTraceInfo.appVersion = AppInfo.getVersionName()
            ddjbTraceInfo.deviceId = (PlaybackStateCompatApi21.getDeviceId())
            ddjbTraceInfo.floatWindow =
                (if (PlaybackStateCompatApi21.canDrawOverlays(context)) 1 else 0)
            ddjbTraceInfo.isPushEnabled = (1)
            ddjbTraceInfo.appType = (6)
            ddjbTraceInfo.deviceModel = (Build.MODEL)
            ddjbTraceInfo.romVersion = (System.getProperty("os.version"))
            ddjbTraceInfo.systemVersion = (Build.VERSION.RELEASE)
            ddjbTraceInfo.androidId =
                (SensitiveApi.getSecureString(context.contentResolver, "android_id"))
            // The time is sent in whole seconds, so 1700000000123 ms becomes 1700000000.
            ddjbTraceInfo.recordTime = (System.currentTimeMillis() / 1000)
            ddjbTraceInfo.channelInfos = (channelInfos)
        } catch (e: Exception) {
            Logger.e("PushTokenUtil", "buildBindTokenReq", Log.getStackTraceString(e))
        }

        // The call returns before the request finishes, and any result of bindToken is not passed
        // back to the caller.
        GlobalScope.launch {
            PlaybackStateCompatApi21.safeApiCall("PushTokenUtil bindPushToken") {
                authService.bindToken(req)
            }
        }
    }

    // Vendor name reported as the device model
    fun getModel(channelInfos: List<BindTokenReq.DdjbTraceInfo.ChannelInfo>): String {
        // Honor is reported only when its entry comes first, which happens when xiaomi, huawei,
        // oppo and vivo have no token. With huawei and honor tokens both present, the first entry
        // is huawei, so the ROM checks below decide the model.
        return if (channelInfos.isNotEmpty()
            && channelInfos[0].channelType == "honor"
        ) {
            "honor"
        } else {
            // A null RomOsUtil instance fails both checks, so the lowercased Build.BRAND is used.
            if (RomOsUtil.instance()?.isEmui == true) {
                "huawei"
            } else if (RomOsUtil.instance()?.isOppo == true) {
                "oppo"
            } else Build.BRAND.lowercase(Locale.getDefault())
        }
    }

    /**
     * The request is sent on GlobalScope without waiting, in the same way as the bind call.
     */
    fun unbindPushToken(unbindPushTokenReq: UnbindPushTokenReq) {
        GlobalScope.launch {
            PlaybackStateCompatApi21.safeApiCall("PushTokenUtil unbindPushToken") {
                authService.unbindPushToken(unbindPushTokenReq)
            }
        }
    }

}
