/*
 * Holds an upload reply's error code, md5 and url; setters are private, so only this class assigns
 * them.
 */
package com.valdanor.tormero.network.protocol.common

class UploadFileResp {
    var error_code: Int = 0
        private set
    var md5: String? = null
        private set
    var url: String? = null
        private set
}
