/*
 * Requests a verification code for a mobile number. The token is an MD5 hex of the number, the
 * current time and a fixed suffix chosen by environment, and any stored pddId is attached. A
 * transport success is still turned into an ERROR Resource when the body is missing or reports
 * failure.
 */
package com.valdanor.tormero.user.repository

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.common.KvStore
import app.resource.Resource
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeReq
import com.valdanor.tormero.network.protocol.auth.GetVerifyCodeResp
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.user.R
import com.valdanor.pinduoduo.tracker.ImStrings

/**
 * 获取验证码
 */
internal suspend fun runGetVerifyCode(
    repository: LoginRepository,
    mobile: String,
    version: String,
    antiContent: String,
    router: Int
): Resource<GetVerifyCodeResp> {
    // Seconds, not milliseconds; this one value is both hashed into the token and sent in the
    // request.
    val timestamp = System.currentTimeMillis() / 1000
    val token = if (PlaybackStateCompatApi21.isHtjEnv()) {
        PlaybackStateCompatApi21.md5Hex(mobile + timestamp + "ZnPsYNcw")
    } else {
        PlaybackStateCompatApi21.md5Hex(mobile + timestamp + "PXSr1taC")
    }
    // No device-service fetch happens here, so pddId may be sent as an empty string.
    val pddId = KvStore.sDefault.getString("KV_PDD_ID", "")
    val safeAPiCallResult = PlaybackStateCompatApi21.safeApiCall("LoginRepository getVerifyCode") {
        repository.authService.getVerifyCode(
            GetVerifyCodeReq(
                mobile,
                token,
                timestamp,
                version,
                antiContent,
                router,
                pddId
            )
        )
    }
    return if (safeAPiCallResult.status == Status.SUCCESS) {
        val data = safeAPiCallResult.data
        // Example: a SUCCESS call whose body has isSuccess true but isResult false becomes ERROR
        // with code -1 and the body's errorMsg, or the retry-later string when errorMsg is null.
        if (data == null || !data.isSuccess || !data.isResult) {
            Resource(
                Status.ERROR,
                null,
                -1,
                data?.errorMsg ?: ImStrings.getString(R.string.network_error_retry_later)
            )
        } else {
            safeAPiCallResult
        }
    } else {
        safeAPiCallResult
    }
}
