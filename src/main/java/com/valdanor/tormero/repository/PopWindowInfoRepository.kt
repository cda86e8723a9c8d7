/*
 * Fetches popup-window instructions through AuthService on the IO dispatcher, wrapping each call
 * in safeApiResult so callers receive a Resource. queryPopWindowInfo also turns a SUCCESS whose
 * body is missing, unsuccessful or without a result into an ERROR, while
 * queryPopWindowInfoCallBack returns the wrapped result unchanged.
 */
package com.valdanor.tormero.repository

import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoResp
import com.valdanor.tormero.network.service.AuthService
import app.resource.Resource
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.util.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PopWindowInfoRepository(private val authService: AuthService) {

    /**
     *查询弹窗指令
     */
    suspend fun queryPopWindowInfo(
        popupsType: Int
    ): Resource<QueryPopWindowInfoResp> {
        return withContext(Dispatchers.IO) {
            var result: Resource<QueryPopWindowInfoResp> = safeApiResult(
                opt = "PopWindowInfoRepository queryPopWindowInfo popupsType:" +
                        "$popupsType"
            ) {
                val resp = authService.getPopWindowInfo(popupsType = popupsType)
                resp
            }
            // A successful call without a usable result is reported as an error
            if (result.status == Status.SUCCESS) {
                val resp = result.data
                if (resp == null || !resp.success || resp.result == null) {
                    // Uses the server's errorMsg, falling back to the string resource when there
                    // is no body or its errorMsg is null.
                    val errorMsg = resp?.errorMsg ?: ResourceUtils.getString(2131755335)
                    // Data is dropped so callers never receive a response that failed the check.
                    result = Resource(Status.ERROR, null, -1, errorMsg)
                }
            }
            result
        }
    }

    suspend fun queryPopWindowInfoCallBack(
        popupsType: Int,
        action: Int
    ): Resource<QueryPopWindowInfoResp> {
        return withContext(Dispatchers.IO) {
            // Unlike queryPopWindowInfo, a SUCCESS whose body reports success=false or a null
            // result passes through as is.
            safeApiResult(
                opt = "PopWindowInfoRepository queryPopWindowInfoCallBack popupsType:" +
                        "$popupsType,action:$action "
            ) {
                val resp = authService.getPopWindowInfoCallBack(popupsType = popupsType, action = action)
                resp
            }
        }
    }
}
