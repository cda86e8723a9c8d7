/*
 * Adds a JS API lifecycle listener to the shared AppLifecycleManager, which the observer's destroy
 * handler removes again.
 */
package com.valdanor.tormero.web.jsapi.lifecycle

import app.jsapi.lifecycle.AppLifecycleListener

/**
 * 注册生命周期监听回调
 */
internal fun registerLifecycleListener(lifecycleListener: AppLifecycleListener) {
    val lifecycleManager = com.valdanor.tormero.common.lifecycle.AppLifecycleManager.instance
    lifecycleManager.register(lifecycleListener)
}
