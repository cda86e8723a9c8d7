/*
 * Forwards the result of one enqueued upload-part request to an ApiEventListener, sending a 2xx
 * response's body to onSuccess and reporting anything else through onError.
 */
package com.valdanor.tormero.network.service.impl

import com.valdanor.tormero.network.protocol.common.UploadPartResp
import base.core.module.network.listener.ApiEventListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadPartCallback(private val apiEventListener: ApiEventListener<UploadPartResp?>) :
    Callback<UploadPartResp?> {

    override fun onResponse(call: Call<UploadPartResp?>, response: Response<UploadPartResp?>?) {
        if (response != null && response.isSuccessful) {
            apiEventListener.onSuccess(response.body())
        } else {
            // Unsuccessful or null responses lose their HTTP status and are reported as -1 with an
            // empty message.
            apiEventListener.onError(-1, "")
        }
    }

    override fun onFailure(call: Call<UploadPartResp?>, t: Throwable) {
        // When no response arrives, the listener gets -1 with the throwable's nullable message.
        apiEventListener.onError(-1, t.message)
    }
}
