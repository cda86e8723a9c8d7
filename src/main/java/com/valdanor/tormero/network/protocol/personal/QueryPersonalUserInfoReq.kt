/*
 * Declares a request type with no fields, constructor parameters or methods.
 */
package com.valdanor.tormero.network.protocol.personal

class QueryPersonalUserInfoReq {
}
