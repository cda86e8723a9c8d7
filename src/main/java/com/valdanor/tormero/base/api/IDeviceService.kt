/*
 * Declares the device service that callers reach through the router as a global service. It covers
 * fetching the pddId, listener registration and two fire-and-forget reports.
 */
package com.valdanor.tormero.base.api

import com.valdanor.tormero.network.protocol.auth.GetPddIdResp
import com.valdanor.router.GlobalService
import com.valdanor.router.Router
import app.callback.StringCallback
import app.resource.Resource

interface IDeviceService : GlobalService {
    /**
     * 上报oaid等，获取pddId
     */
    suspend fun getPddId(scene: String, syncOaid: Boolean): Resource<GetPddIdResp>

    fun addPddIdListener(listener: StringCallback)

    fun removePddIdListener(listener: StringCallback)

    /**
     * 反作弊上报额外数据
     */
    fun reportExtraData()

    /**
     * pddid 上报设备信息
     */
    fun reportPddId(scene: String, syncOaid: Boolean)


    companion object {
        const val ROUTER_GLOBAL_SERVICE_DEVICE = "router_global_service_device"

        // Resolves the service by ROUTER_GLOBAL_SERVICE_DEVICE, the same key that
        // DeviceServiceImpl's @Route annotation registers.
        @JvmStatic
        fun getDeviceService(): IDeviceService = Router.build(ROUTER_GLOBAL_SERVICE_DEVICE)
                .getGlobalService(IDeviceService::class.java)
    }
}
