package app.auth

import app.network.api2.AuthApi
import com.valdanor.tormero.network.service.impl.AuthServiceImpl

/**
 * Holds the auth service implementation.
 */
class AuthHolder {
    /**
     * Each holder builds its own service instance on construction.
     */
    val authService: AuthApi = AuthServiceImpl()
}
