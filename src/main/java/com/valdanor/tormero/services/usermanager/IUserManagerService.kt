/*
 * Declares the router-registered global service for token state: callers add or remove
 * TokenStatusListener instances, report TokenStatus changes through tokenChange, and reach the
 * implementation through getService.
 */
package com.valdanor.tormero.services.usermanager

import app.user.listener.TokenStatusListener
import com.valdanor.router.GlobalService
import com.valdanor.router.Router
import kotlin.jvm.JvmStatic

interface IUserManagerService : GlobalService {
    fun registerUserStatusListener(listener: TokenStatusListener)
    fun unregisterUserStatusListener(listener: TokenStatusListener)
    fun tokenChange(tokenStatus: TokenStatus)
    fun decideRefreshToken()

    companion object {
        const val ROUTER_GLOBAL_SERVICE_USER_MANAGER = "router_global_service_user_manager"

        @JvmStatic
        fun getService(): IUserManagerService {
            // Looks the service up by the fixed key above, so the implementation must be
            // registered under that key.
            return Router.build(ROUTER_GLOBAL_SERVICE_USER_MANAGER).getGlobalService(
                IUserManagerService::class.java)
        }
    }
}
