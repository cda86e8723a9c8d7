/*
 * Registers a listener for the calling page that reports each app background or front change to
 * JS. All reports reuse this call's callback, so one JS call can receive many results over the
 * page's life. An observer on the fragment's lifecycle unregisters the listener on ON_DESTROY,
 * which stops reports once the page is gone. Registration itself runs inside a coroutine in the
 * fragment's lifecycleScope.
 */
package app.jsapi.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager
import com.valdanor.core.log.Logger
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.base.JSApiEmptyReq
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import kotlinx.coroutines.launch

/**
 * jsapi
 * 生命周期管理（进入后台、从后台进入前台）
 */
@JsApi("observeApplicationLifeCycle")
class ObserveLifecycleApi : BaseJsApi<JSApiEmptyReq>() {

    /**
     * No response is sent when this method runs; the callback fires only later, from
     * AppLifecycleListener, once per transition.
     */
    override fun invoke(env: JsEnvironment, req: JSApiEmptyReq?, callback: JsApiCallback) {
        req as JSApiEmptyReq?
        Logger.i("JSApiAppLifecycle", "invoked")

        val fragment = env.fragment as BasePageFragment

        val listener = AppLifecycleListener(callback)
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // 页面销毁时停止监听
                if (event == Lifecycle.Event.ON_DESTROY) {
                    AppLifecycleManager.unregister(listener)
                }
            }
        })
        // lifecycleScope is cancelled when the fragment's lifecycle is destroyed, so a launch on
        // an already destroyed fragment may never register the listener.
        fragment.lifecycleScope.launch {
            AppLifecycleManager.register(listener)
        }
    }

}
