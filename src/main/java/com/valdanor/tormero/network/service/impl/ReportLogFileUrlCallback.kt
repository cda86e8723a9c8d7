/*
 * Passes the outcome of an enqueued log-file URL report on to an ApiEventListener: onSuccess
 * receives the body of a 2xx response, and every other outcome goes to onError.
 */
package com.valdanor.tormero.network.service.impl

import com.valdanor.tormero.network.protocol.common.ReportLogFileURLResp
import base.core.module.network.listener.ApiEventListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportLogFileUrlCallback(private val apiEventListener: ApiEventListener<ReportLogFileURLResp?>) :
    Callback<ReportLogFileURLResp?> {

    override fun onResponse(
        call: Call<ReportLogFileURLResp?>,
        response: Response<ReportLogFileURLResp?>?
    ) {
        if (response != null && response.isSuccessful) {
            apiEventListener.onSuccess(response.body())
        } else {
            // A null or non-2xx response is reported with code -1 and an empty message; the HTTP
            // status is not passed on.
            apiEventListener.onError(-1, "")
        }
    }

    override fun onFailure(call: Call<ReportLogFileURLResp?>, t: Throwable) {
        // A transport failure passes the throwable's message, which may be null.
        apiEventListener.onError(-1, t.message)
    }
}
