/*
 * Builds a coroutine block that runs DeviceInfoReporter.report() only when launched.
 */
package com.valdanor.tormero.app.process

import app.lib.main.report.DeviceInfoReporter

import kotlinx.coroutines.CoroutineScope

fun reportDeviceInfo(): suspend CoroutineScope.() -> Unit = {
    DeviceInfoReporter.report()
}
