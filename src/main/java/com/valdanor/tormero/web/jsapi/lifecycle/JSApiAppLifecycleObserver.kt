/*
 * Forwards the page's start and stop lifecycle events to a JS API callback, and on destroy removes
 * the held listener from the shared AppLifecycleManager listener list. An instance must be added
 * as an observer of the page lifecycle for these methods to run.
 */
package com.valdanor.tormero.web.jsapi.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.jsapi.bridge.JsApiCallback
import app.jsapi.lifecycle.AppLifecycleListener
import app.jsapi.lifecycle.LifecycleEvent
import com.valdanor.core.log.Logger
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager

/**
 * jsapi 场景化监听回调
 * JSApi生命周期绑定到页面，在onDestroy时，需要将自己从单例visitor列表中删除
 */
class JSApiAppLifecycleObserver internal constructor(
        private val jsApi: JsApiCallback,
        /**
         * 生命周期监听回调
         */
        private val lifecycleListener: AppLifecycleListener) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onPageStart() {
        Logger.i("JSApiAppLifecycle", "onPageStart")
        // Sends event code 4 with true on every start, so a page that starts again sends the
        // callback again.
        jsApi.onCallback(LifecycleEvent(4), true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onPageStop() {
        Logger.i("JSApiAppLifecycle", "onPageStop")
        // Sends event code 3 with true on every stop.
        jsApi.onCallback(LifecycleEvent(3), true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onPageDestroy() {
        val lifecycleManager = AppLifecycleManager.instance
        val listeners = lifecycleManager.lifecycleListeners
        // The removal is skipped when the manager's list is null or already empty.
        if (!listeners.isNullOrEmpty()) {
            listeners.remove(lifecycleListener)
        }
    }

}
