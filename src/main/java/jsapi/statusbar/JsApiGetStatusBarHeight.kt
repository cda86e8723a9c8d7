package jsapi.statusbar

import androidx.fragment.app.Fragment

import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiGetStatusBarHeightReq
import com.valdanor.tormero.protocol.response.JSApiGetStatusBarHeightResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment

@JsApi("getStatusBarHeight")
class JsApiGetStatusBarHeight : BaseJsApi<JSApiGetStatusBarHeightReq>() {
    override fun invoke(
        jsApiContext: JsEnvironment,
        request: JSApiGetStatusBarHeightReq?,
        callback: JsApiCallback
    ) {
        val reqData = request as? JSApiGetStatusBarHeightReq
        val resp = JSApiGetStatusBarHeightResp()
        val activity = (jsApiContext.fragment as BasePageFragment).activity
        if (activity != null) {
            var statusBarHeight = 0
            try {
                val c: Class<*> = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = field[obj] as Int
                statusBarHeight = activity.resources.getDimensionPixelSize(x)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            if (statusBarHeight == 0) {
                // 有时候上面的方法获取不到，采用25dp
                statusBarHeight = ScreenUtil.dpToPx(25f)
            }
            resp.statusBarHeight = statusBarHeight
            Logger.i(TAG, "statusBarHeight:$statusBarHeight")
            callback.onCallback(resp, true)
        } else {
            Logger.i(TAG, "activity is null")
            callback.onCallback(resp, false)
        }
    }

    companion object {
        private const val TAG = "JSApiGetStatusBarHeight"
    }
}
