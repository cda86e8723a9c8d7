package com.valdanor.tormero.network.protocol.common

/**
 * Upload signature for a CDN bucket.
 */
class GetCdnUploadSignResp {
    /**
     * Null until filled in; the private setter keeps it read-only outside this class.
     */
    var signature: String? = null
        private set
}
