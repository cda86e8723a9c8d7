package jsapi.installed

import android.content.pm.PackageManager

import androidx.fragment.app.Fragment

import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiIsInstalledReq
import com.valdanor.tormero.protocol.response.JSApiIsInstalledResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment

@JsApi("isInstalled")
class JsApiIsInstalled : BaseJsApi<JSApiIsInstalledReq>() {
    override fun invoke(
        jsApiContext: JsEnvironment,
        request: JSApiIsInstalledReq?,
        callback: JsApiCallback
    ) {
        val reqData = request as JSApiIsInstalledReq?
        val resp = JSApiIsInstalledResp()
        val activity = (jsApiContext.fragment as BasePageFragment).activity
        if (activity != null) {
            val packageName = reqData?.packageName
            if (packageName.isNullOrBlank()) {
                Logger.i(TAG, "packageName is null")
                callback.onCallback(resp, false)
                return
            }
            val packageManager = activity.packageManager
            var isInstalled = false
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS)
                isInstalled = true
            } catch (e: PackageManager.NameNotFoundException) {
                isInstalled = false
            } catch (e: RuntimeException) {
                isInstalled = false
            }
            resp.installed = isInstalled
            Logger.i(TAG, "packageName${packageName} isInstalled:${isInstalled}")
            callback.onCallback(resp, true)
        } else {
            Logger.i(TAG, "activity is null")
            callback.onCallback(resp, false)
        }
    }

    companion object {
        private const val TAG = "JSApiIsInstalled"
    }
}
