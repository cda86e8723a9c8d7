package jsapi.navbar

import android.graphics.Point
import android.view.Display
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiGetNavigationBarHeightReq
import com.valdanor.tormero.protocol.response.JSApiGetNavigationBarHeightResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment

@JsApi("getNavigationBarHeight")
class JsApiGetNavigationBarHeight : BaseJsApi<JSApiGetNavigationBarHeightReq>() {
    override fun invoke(
        jsApiContext: JsEnvironment,
        request: JSApiGetNavigationBarHeightReq?,
        callback: JsApiCallback
    ) {
        val reqData = request as? JSApiGetNavigationBarHeightReq
        val resp = JSApiGetNavigationBarHeightResp()
        val activity = (jsApiContext.fragment as BasePageFragment).activity
        if (activity != null) {
            val windowManager: WindowManager? = activity.windowManager
            var display: Display? = null
            val outPoint = Point()
            val realPoint = Point()
            if (windowManager != null) {
                try {
                    display = windowManager.defaultDisplay
                } catch (e: Exception) {
                    Logger.e("WindowManagerHolder", e)
                }
            }
            if (display != null) {
                try {
                    display.getSize(outPoint)
                } catch (e: Exception) {
                    Logger.e("WindowManagerHolder", e)
                }
            }
            if (windowManager != null && display == null) {
                try {
                    display = windowManager.defaultDisplay
                } catch (e: Exception) {
                    Logger.e("WindowManagerHolder", e)
                }
            }
            if (display != null) {
                try {
                    display.getRealSize(realPoint)
                } catch (e: Exception) {
                    Logger.e("WindowManagerHolder", e)
                }
            }
            val statusBarResourcesID =
                activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight: Int = if (statusBarResourcesID > 0) {
                activity.resources.getDimensionPixelSize(statusBarResourcesID)
            } else {
                -1
            }
            val navigationBarHeight = if (realPoint.y - statusBarHeight > outPoint.y) {
                activity.resources.getDimensionPixelSize(
                    activity.resources.getIdentifier(
                        "navigation_bar_height",
                        "dimen",
                        "android"
                    )
                )
            } else {
                0
            }
            resp.navigationBarHeight = navigationBarHeight
            Logger.i(TAG, "navigationBarHeight:$navigationBarHeight")
            callback.onCallback(resp, true)
        } else {
            Logger.i(TAG, "activity is null")
            callback.onCallback(resp, false)
        }
    }

    companion object {
        private const val TAG = "JSApiGetNavigationBarHeight"
    }
}
