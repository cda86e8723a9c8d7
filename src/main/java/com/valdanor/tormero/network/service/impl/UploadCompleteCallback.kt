/*
 * Turns the Retrofit result of an enqueued upload-complete request into ApiEventListener calls,
 * giving a 2xx response's body, possibly null, to onSuccess.
 */
package com.valdanor.tormero.network.service.impl

import com.valdanor.tormero.network.protocol.common.UploadCompleteResp
import base.core.module.network.listener.ApiEventListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadCompleteCallback(private val apiEventListener: ApiEventListener<UploadCompleteResp?>) :
    Callback<UploadCompleteResp?> {

    override fun onResponse(
        call: Call<UploadCompleteResp?>,
        response: Response<UploadCompleteResp?>?
    ) {
        if (response != null && response.isSuccessful) {
            apiEventListener.onSuccess(response.body())
        } else {
            // The HTTP status is dropped here: any null or unsuccessful response becomes code -1
            // with an empty message.
            apiEventListener.onError(-1, "")
        }
    }

    override fun onFailure(call: Call<UploadCompleteResp?>, t: Throwable) {
        // When the request itself fails, the listener gets -1 and the throwable's message, which
        // can be null.
        apiEventListener.onError(-1, t.message)
    }
}
