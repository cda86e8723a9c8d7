package app.auth

import com.valdanor.tormero.network.service.AuthService
import com.valdanor.tormero.network.service.impl.AuthServiceImpl

/**
 * Holds the auth service implementation.
 */
class AuthHolder {
    /**
     * Each holder builds its own service instance on construction.
     */
    val authService: AuthService = AuthServiceImpl()
}
