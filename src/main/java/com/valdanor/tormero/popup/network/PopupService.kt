package com.valdanor.tormero.popup.network

import app.popup.network.PopupApi
import app.resource.Resource
import app.util.logAndLaunch
import app.util.logAndRequest
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackReq
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoCallBackResp
import com.valdanor.tormero.network.protocol.auth.QueryPopWindowInfoReq
import com.valdanor.tormero.popup.network.req.ExclusivePopupInfoReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps PopupApi calls; every method switches to Dispatchers.IO, so callers may invoke them from
 * the main thread and suspend until the response returns.
 */
class PopupService {

    /**
     * The proxy is built once per PopupService instance and shared by all calls below.
     */
    private val popupApi = RetrofitFactory.getInstance(null)
            .create(PopupApi::class.java)

    /**
     * Reports what the user did with a popup of the given type; both values are sent unchanged,
     * with no range check here.
     */
    suspend fun queryPopupsCallBack(
        popupsType: Int, action: Int
    ): Resource<QueryPopWindowInfoCallBackResp?> = withContext(Dispatchers.IO) {
        "PopupService queryPopupsCallBack popupsType=$popupsType action=$action".logAndLaunch {
            popupApi.reportPopupCallback(QueryPopWindowInfoCallBackReq(popupsType, action))
                .logAndRequest("PopupService queryPopupsCallBack")
        }
    }

    /**
     * The request object is passed through as given, so callers must fill it completely.
     */
    suspend fun queryExclusivePopupInfo(req: ExclusivePopupInfoReq) = withContext(Dispatchers.IO) {
        "PopupService queryExclusivePopupInfo".logAndLaunch {
            popupApi.queryExclusivePopupInfo(req).logAndRequest("PopupService queryExclusivePopupInfo")
        }
    }

    suspend fun queryExclusivePopupList() = withContext(Dispatchers.IO) {
        "PopupService queryExclusivePopupList".logAndLaunch {
            popupApi.queryMutualExclusiveType().logAndRequest("PopupService queryExclusivePopupList")
        }
    }

    /**
     * Looks up the popup for one type.
     */
    suspend fun queryPopWindowInfo(popupsType: Int) = withContext(Dispatchers.IO) {
        "PopupService queryPopWindowInfo popupsType:$popupsType".logAndLaunch {
            popupApi.queryPopWindowInfo(QueryPopWindowInfoReq(popupsType))
                .logAndRequest("PopupService queryPopWindowInfo")
        }
    }

    suspend fun queryPopupListPriority() = withContext(Dispatchers.IO) {
        "PopupService queryPopupListPriority".logAndLaunch {
            popupApi.queryPopPriority().logAndRequest("PopupService queryPopupListPriority")
        }
    }

}
