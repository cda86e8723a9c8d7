/*
 * Upload signature source whose endpoint is the gateway prefix plus a fixed signature path, with
 * empty headers.
 */
package app.upload.file

import app.network.config.UrlConfigDelegate
import com.valdanor.pinduoduo.galerie.upload.api.UploadConfigSource

class FileSignatureRequest: UploadConfigSource {
    
    /**
     * The path is appended directly, so the prefix must end with a slash.
     */
    override fun getEndpoint() = "${UrlConfigDelegate.delegate.getGatewayIps()}general_auth/get_signature?scene_id=jinbao"
    
    override fun getHeaders(): Map<String, String> = HashMap()
    
}
