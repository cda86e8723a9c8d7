/*
 * Lists the four token states that are passed to IUserManagerService.tokenChange.
 */
package com.valdanor.tormero.services.usermanager

enum class TokenStatus {
    LOGIN,
    LOGOUT,
    REFRESH_SUCCESS,
    REFRESH_FAILED
}
