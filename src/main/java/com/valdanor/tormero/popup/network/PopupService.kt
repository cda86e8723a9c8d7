/*
 * Wraps five popup endpoints of a Retrofit interface in suspend functions. Each switches to
 * Dispatchers.IO and passes its Retrofit call to PlaybackStateCompatApi21.toResponseResult inside
 * PlaybackStateCompatApi21.safeApiCall, labelling both with the method name. One shared PopupApi
 * instance is the class's only state.
 */
package com.valdanor.tormero.popup.network

import app.popup.network.PopupApi
import app.resource.Resource
import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackResp
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoReq
import com.valdanor.tormero.popup.network.req.ExclusivePopupInfoReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PopupService {

    /**
     * Built once per PopupService instance, so every method reuses the proxy that Retrofit's
     * create makes from PopupApi.
     */
    private val popupApi = RetrofitFactory.getRetrofit(null)
            .create(PopupApi::class.java)

    /**
     * Only this method declares its return type; the other four infer theirs from
     * toResponseResult. Both ints go unchanged into QueryPopWindowInfoCallBackReq and into the
     * label.
     */
    suspend fun queryPopupsCallBack(
        popupsType: Int, action: Int
    ): Resource<QueryPopWindowInfoCallBackResp> = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall("PopupService queryPopupsCallBack popupsType=$popupsType action=$action") {
            PlaybackStateCompatApi21.toResponseResult(popupApi.reportPopupCallback(QueryPopWindowInfoCallBackReq(popupsType, action)), "PopupService queryPopupsCallBack", true)
        }
    }

    suspend fun queryExclusivePopupInfo(req: ExclusivePopupInfoReq) = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall("PopupService queryExclusivePopupInfo") {
            PlaybackStateCompatApi21.toResponseResult(popupApi.queryExclusivePopupInfo(req), "PopupService queryExclusivePopupInfo", true)
        }
    }

    suspend fun queryExclusivePopupList() = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall("PopupService queryExclusivePopupList") {
            PlaybackStateCompatApi21.toResponseResult(popupApi.queryMutualExclusiveType(), "PopupService queryExclusivePopupList", true)
        }
    }

    /**
     * With popupsType 3, the label reads "popupsType:3", using a colon where queryPopupsCallBack
     * uses an equals sign.
     */
    suspend fun queryPopWindowInfo(popupsType: Int) = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall("PopupService queryPopWindowInfo popupsType:$popupsType") {
            PlaybackStateCompatApi21.toResponseResult(popupApi.queryPopWindowInfo(QueryPopWindowInfoReq(popupsType)), "PopupService queryPopWindowInfo", true)
        }
    }

    suspend fun queryPopupListPriority() = withContext(Dispatchers.IO) {
        PlaybackStateCompatApi21.safeApiCall("PopupService queryPopupListPriority") {
            PlaybackStateCompatApi21.toResponseResult(popupApi.queryPopPriority(), "PopupService queryPopupListPriority", true)
        }
    }

}
