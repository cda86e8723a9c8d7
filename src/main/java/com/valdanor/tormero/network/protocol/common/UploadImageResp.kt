package com.valdanor.tormero.network.protocol.common

/**
 * Where a stored image can be fetched.
 */
class UploadImageResp {
    /**
     * Null until filled in; the private setter keeps it read-only outside this class.
     */
    var url: String? = null
        private set
}
